// Replacement for the maker's shared library class com.dortavik.common.util.MailUtils (not available).
package com.dortavik.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends HTML mail through SMTP. Host and port come from the settings {@code mail.smtp.host} and
 * {@code mail.smtp.port}: a system property first, else the classpath file
 * {@code application.properties}.
 */
public final class MailUtils {

  private static final Logger log = LoggerFactory.getLogger(MailUtils.class);

  private static final String SETTINGS_FILE = "application.properties";
  private static final String HOST_KEY = "mail.smtp.host";
  private static final String PORT_KEY = "mail.smtp.port";
  private static final String TIMEOUT_MILLIS = "30000";

  private MailUtils() {
  }

  /**
   * Sends an HTML mail from the account {@code username}; authenticates with {@code password}
   * when one is given. {@code to}, {@code cc}, {@code bcc} may each be null; {@code attachments}
   * (file paths, may be null) are attached. Returns true when the SMTP server accepted the mail,
   * false (logged) otherwise; never throws.
   */
  public static boolean sendEmail(String username, String password, List<String> to,
      List<String> cc, List<String> bcc, String subject, String htmlBody,
      List<String> attachments) {
    try {
      String host = setting(HOST_KEY);
      if (host == null || host.trim().isEmpty()) {
        log.error("Mail not sent: setting {} is missing", HOST_KEY);
        return false;
      }
      String port = setting(PORT_KEY);

      List<InternetAddress> toAddresses = addresses(to);
      List<InternetAddress> ccAddresses = addresses(cc);
      List<InternetAddress> bccAddresses = addresses(bcc);
      if (toAddresses.isEmpty() && ccAddresses.isEmpty() && bccAddresses.isEmpty()) {
        log.error("Mail not sent: no recipient for subject '{}'", subject);
        return false;
      }

      Properties properties = new Properties();
      properties.put("mail.transport.protocol", "smtp");
      properties.put("mail.smtp.host", host.trim());
      if (port != null && !port.trim().isEmpty()) {
        properties.put("mail.smtp.port", port.trim());
      }
      properties.put("mail.smtp.connectiontimeout", TIMEOUT_MILLIS);
      properties.put("mail.smtp.timeout", TIMEOUT_MILLIS);
      properties.put("mail.smtp.writetimeout", TIMEOUT_MILLIS);

      final boolean authenticate = password != null && !password.isEmpty();
      Session session;
      if (authenticate) {
        properties.put("mail.smtp.auth", "true");
        final String user = username;
        final String pass = password;
        session = Session.getInstance(properties, new Authenticator() {
          @Override
          protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(user, pass);
          }
        });
      } else {
        session = Session.getInstance(properties);
      }

      MimeMessage message = new MimeMessage(session);
      if (username != null && !username.trim().isEmpty()) {
        message.setFrom(new InternetAddress(username.trim()));
      } else {
        message.setFrom();
      }
      message.setRecipients(Message.RecipientType.TO,
          toAddresses.toArray(new InternetAddress[0]));
      message.setRecipients(Message.RecipientType.CC,
          ccAddresses.toArray(new InternetAddress[0]));
      message.setRecipients(Message.RecipientType.BCC,
          bccAddresses.toArray(new InternetAddress[0]));
      message.setSubject(subject == null ? "" : subject, "UTF-8");

      String body = htmlBody == null ? "" : htmlBody;
      if (attachments == null || attachments.isEmpty()) {
        message.setContent(body, "text/html; charset=UTF-8");
      } else {
        Multipart multipart = new MimeMultipart();
        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setContent(body, "text/html; charset=UTF-8");
        multipart.addBodyPart(htmlPart);
        for (String path : attachments) {
          if (path == null || path.trim().isEmpty()) {
            continue;
          }
          MimeBodyPart filePart = new MimeBodyPart();
          filePart.attachFile(new File(path.trim()));
          multipart.addBodyPart(filePart);
        }
        message.setContent(multipart);
      }
      message.saveChanges();

      Transport.send(message);
      log.info("Mail sent: subject '{}' to {} cc {} bcc {}", subject, toAddresses, ccAddresses,
          bccAddresses);
      return true;
    } catch (MessagingException | IOException | RuntimeException e) {
      log.error("Mail not sent: subject '{}': {}", subject, e.toString(), e);
      return false;
    }
  }

  private static List<InternetAddress> addresses(List<String> emailIds)
      throws MessagingException {
    List<InternetAddress> result = new ArrayList<>();
    if (emailIds == null) {
      return result;
    }
    for (String emailId : emailIds) {
      if (emailId != null && !emailId.trim().isEmpty()) {
        result.add(new InternetAddress(emailId.trim(), true));
      }
    }
    return result;
  }

  private static String setting(String key) {
    String value = System.getProperty(key);
    if (value != null) {
      return value;
    }
    Properties settings = new Properties();
    try (InputStream in = MailUtils.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
      if (in == null) {
        return null;
      }
      settings.load(in);
    } catch (IOException e) {
      log.error("Cannot read {}: {}", SETTINGS_FILE, e.toString());
      return null;
    }
    return settings.getProperty(key);
  }
}

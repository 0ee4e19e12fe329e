// Replacement for the maker's shared library class com.dortavik.common.util.MailUtils (not available).
package com.dortavik.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends HTML mail through SMTP. Host and port are the settings {@code mail.smtp.host} and
 * {@code mail.smtp.port}: a system property first, else the classpath file {@code application.properties}.
 */
public final class MailUtils {

  private static final Logger log = LoggerFactory.getLogger(MailUtils.class);

  private MailUtils() {
  }

  /** Sends the mail from the account {@code username}; true when the SMTP server took it, else false. */
  public static boolean sendEmail(String username, String password, List<String> to, List<String> cc,
      List<String> bcc, String subject, String htmlBody, List<String> attachments) {
    try {
      Properties properties = new Properties();
      properties.put("mail.smtp.host", setting("mail.smtp.host"));
      properties.put("mail.smtp.port", setting("mail.smtp.port"));
      properties.put("mail.smtp.auth", "true");
      properties.put("mail.smtp.connectiontimeout", "30000");
      properties.put("mail.smtp.timeout", "30000");
      Session session = Session.getInstance(properties, new Authenticator() {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication(username, password);
        }
      });
      MimeMessage message = new MimeMessage(session);
      message.setFrom(new InternetAddress(username));
      addRecipients(message, Message.RecipientType.TO, to);
      addRecipients(message, Message.RecipientType.CC, cc);
      addRecipients(message, Message.RecipientType.BCC, bcc);
      message.setSubject(subject, "UTF-8");
      message.setContent(htmlBody, "text/html; charset=UTF-8");
      Transport.send(message);
      return true;
    } catch (MessagingException | IOException | RuntimeException e) {
      log.error("Mail '{}' not sent: {}", subject, e.toString());
      return false;
    }
  }

  private static void addRecipients(MimeMessage message, Message.RecipientType type, List<String> emailIds)
      throws MessagingException {
    if (emailIds != null) {
      for (String emailId : emailIds) {
        message.addRecipient(type, new InternetAddress(emailId.trim()));
      }
    }
  }

  private static String setting(String key) throws IOException {
    String value = System.getProperty(key);
    if (value != null) {
      return value;
    }
    Properties settings = new Properties();
    try (InputStream in = MailUtils.class.getClassLoader().getResourceAsStream("application.properties")) {
      settings.load(in);
    }
    return settings.getProperty(key);
  }
}

/*
 * Checks that creating an ad hoc indent, with mail enabled, sends exactly one message over SMTP.
 * The test seeds just enough master data for one direct client route, starts an in-process
 * GreenMail server on the configured SMTP port and calls the service. It then reads the captured
 * message. The subject must carry the client code, the planning mailbox must be the only TO
 * recipient, and the indent's raiser must be the only CC recipient.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.enums.IndentType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Collections;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.TestPropertySource;

/** The indent mail of an MTRF client, with mail enabled, sent through the SMTP server. */
@TestPropertySource(properties = "mail.enabled=true")
public class IndentTripMailTest extends AbstractContextTest {

  @Autowired
  private IndentTripService service;

  /**
   * Read from the same property the mail sender uses, so the test server listens where the service
   * connects.
   */
  @Value("${mail.smtp.port}")
  private int smtpPort;

  @Value("${indent.email.username}")
  private String sender;

  @Test
  public void createIndentTripMailsThePlannersAndTheRaiser() throws Exception {
    // Client 1, warehouses 11 and 13 and client route 7 with touch points in sequence 1 then 2 are
    // exactly the ids the indent() helper refers to.
    jdbc.update("INSERT INTO client (id, code, client_type) VALUES (1, 'MTRF', 'DRY')");
    jdbc.update("INSERT INTO commodity (id, commodity) VALUES (1, 'Rice')");
    jdbc.update("INSERT INTO hub (id, hub_code, is_active) VALUES (1, 'DEL', 1), (3, 'BOM', 1)");
    jdbc.update("INSERT INTO Client_Ware_House (id, name, remarks, hub_id, is_active) VALUES"
        + " (11, 'Delhi DC', 'Okhla', 1, 1), (13, 'Mumbai DC', 'Bhiwandi', 3, 1)");
    jdbc.update("INSERT INTO route (id, route_name, tat, is_active) VALUES (5, 'DEL-BOM', 30, 1)");
    jdbc.update("INSERT INTO client_route (id, client_id, route_id, client_route_name, start_point_id,"
        + " end_point_id, is_active, auto_created) VALUES (7, 1, 5, 'MTRF DEL-BOM', 11, 13, 1, 1)");
    jdbc.update("INSERT INTO client_route_touch_point_detail (id, client_route_id, cwh_id, sequence)"
        + " VALUES (1, 7, 11, 1), (2, 7, 13, 2)");

    // Bound to loopback only; the port must be free, or start() fails before the try block is
    // entered.
    GreenMail smtp = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    smtp.setUser(sender, "change-me");
    smtp.start();
    try {
      // An ad hoc request covers a single day, so one planning id comes back.
      assertEquals(1, service.createIndentTrip(indent(), false).size());
      // Waits up to 10,000 ms for one message, because the mail may arrive after createIndentTrip
      // returns; a false result fails here instead of indexing an empty array below.
      assertTrue(smtp.waitForIncomingEmail(10000, 1));
      MimeMessage mail = smtp.getReceivedMessages()[0];
      assertEquals("MTRF - Indent Request", mail.getSubject());
      assertArrayEquals(new InternetAddress[] {new InternetAddress("planning@logistics.example")},
          mail.getRecipients(Message.RecipientType.TO));
      assertArrayEquals(new InternetAddress[] {new InternetAddress("raiser@mtrf.example")},
          mail.getRecipients(Message.RecipientType.CC));
    } finally {
      // Stopping in finally frees the port even when an assertion fails, so later tests can bind
      // it again.
      smtp.stop();
    }
  }

  private static IndentTripDto indent() {
    IndentTripDto dto = new IndentTripDto();
    dto.setClientId(1);
    dto.setClient("MTRF");
    dto.setRaisedBy("raiser@mtrf.example");
    dto.setVehicleType(VehicleType.TYPE_32);
    // Two days ahead at 10:00 keeps the placement clear of the service's minimum lead time; this
    // uses the default time zone, not IST.
    dto.setPlacementTime(DateTime.now().plusDays(2).withTime(10, 0, 0, 0));
    dto.setStartPoint(11);
    dto.setEndPoint(13);
    // No touch points, so the trip runs directly from warehouse 11 to warehouse 13 on client route
    // 7.
    dto.setTouchPointsList(Collections.emptyList());
    dto.setCommodity(1);
    dto.setClientRouteId(7);
    dto.setRouteId(5);
    dto.setIndentType(IndentType.FULFILLED);
    dto.setRequestType(RequestType.ADHOC);
    return dto;
  }
}

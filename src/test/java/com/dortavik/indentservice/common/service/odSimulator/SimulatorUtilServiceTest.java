/*
 * Integration tests of SimulatorUtilService on the shared July 2030 data. They cover client-code
 * fallback by business type, resolution between routes, client routes and lanes, reading the day
 * cells of a workbook row, placement times from past trips, trip codes and cron conversions. The
 * first group calls each method on a plain case, and the rule group pins null, inactive, unknown
 * and unparsable inputs, which are expected to give null or a default rather than throw. Each test
 * starts with the util service's look-up maps emptied by the support class, so no test sees
 * another's cached answers.
 */
package com.dortavik.indentservice.common.service.odSimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class SimulatorUtilServiceTest extends SimulatorTestSupport {

  // ------------------------------------------------------------------ service methods

  @Test
  public void getClientCodeSafeKeepsAKnownCode() {
    assertEquals("CLA", simulatorUtilService.getClientCodeSafe("CLA", BusinessType.GREEN, 1));
  }

  @Test
  public void getClientCodeUnSafeKeepsAKnownCodeAndDropsAnUnknownOne() {
    // The unsafe variant gives null for an unknown code, where getClientCodeSafe falls back to a
    // client of the business type.
    assertEquals("CLA", simulatorUtilService.getClientCodeUnSafe("CLA", BusinessType.ECOM, 1));
    assertNull(simulatorUtilService.getClientCodeUnSafe("NOPE", BusinessType.ECOM, 2));
  }

  @Test
  public void getClientRouteIdOfRouteAndClient() {
    // Both overloads reach client route 11: this one by route and client, the next by client and
    // lane, through the seeded criteria row of rule 21.
    assertEquals(Long.valueOf(11), simulatorUtilService.getClientRouteId(5L, "CLA"));
  }

  @Test
  public void getClientRouteIdOfClientAndLane() {
    assertEquals(Long.valueOf(11), simulatorUtilService.getClientRouteId("CLA", 21L));
  }

  @Test
  public void getLaneIdFromClientRouteId() {
    assertEquals(Long.valueOf(21), simulatorUtilService.getLaneIdFromClientRouteId(11L));
  }

  @Test
  public void getLaneIdFromRouteIdAndUpdateRouteLaneMap() {
    assertEquals(Long.valueOf(21), simulatorUtilService.getLaneIdFromRouteId(5L));
    // No rule 22 exists, so the 22 read back afterwards comes from the overridden map, not from
    // the tables.
    simulatorUtilService.updateRouteLaneMap(5L, 22L);
    assertEquals(Long.valueOf(22), simulatorUtilService.getLaneIdFromRouteId(5L));
  }

  @Test
  public void getIndentCountReadsTheDayOfTheWeek() {
    DemandForecastWbEntry row = DemandForecastWbEntry.builder().monday("1").tuesday("2")
        .wednesday("3").thursday("4").friday("5").saturday("6").sunday("7.5").build();
    for (int day = 1; day <= 6; day++) {
      // Days 1 to 7 map to Monday through Sunday, and the cells are parsed as decimals, so Sunday
      // gives 7.5.
      assertEquals(day, simulatorUtilService.getIndentCount(row, day), 1e-9);
    }
    assertEquals(7.5, simulatorUtilService.getIndentCount(row, 7), 1e-9);
  }

  @Test
  public void getPlacementMillisAveragesPastPlacementsOfThatWeekday() {
    pastTrip(new DateTime(2024, 1, 1, 9, 0, IST));   // Monday
    pastTrip(new DateTime(2024, 1, 8, 10, 0, IST));  // Monday
    pastTrip(new DateTime(2024, 1, 9, 15, 0, IST));  // Tuesday
    // The two Monday trips at 09:00 and 10:00 average to 09:30; the Tuesday trip is left out for
    // day 1.
    assertEquals(Long.valueOf(9 * HOUR + HOUR / 2),
        simulatorUtilService.getPlacementMillis(VehicleType.TYPE_32, "CLA", 21L, 1));
  }

  @Test
  public void getPlacementMillisRandomIsAWholeHourForIndustrialOnly() {
    // ECOM gets the fixed 07:00, while INDUSTRIAL is sampled 50 times and must land on a whole
    // hour within the day each time.
    assertEquals(Long.valueOf(7 * HOUR), simulatorUtilService.getPlacementMillisRandom(BusinessType.ECOM));
    for (int i = 0; i < 50; i++) {
      long millis = simulatorUtilService.getPlacementMillisRandom(BusinessType.INDUSTRIAL);
      assertTrue(millis % HOUR == 0 && millis >= 0 && millis < 24 * HOUR);
    }
  }

  @Test
  public void generateTripCodeNamesDateClientRouteAndTrip() {
    SimulatedLineHaulTrip trip = SimulatedLineHaulTrip.builder().id(42L).clientCode("CLA").actualRouteId(5L).build();
    assertTrue(simulatorUtilService.generateTripCode(trip)
        .matches(DateTime.now(IST).getYear() + "\\|\\d{4}\\|CLA\\|DEL-JAI\\(via GGN\\)\\|42"));
  }

  @Test
  public void cronExpressionFromJodaDateTimeUsesIstFields() {
    // IST is five and a half hours ahead, so both the hour and the day roll over: minute 45, hour
    // 1, day 2.
    DateTime utc = new DateTime(2030, 7, 1, 20, 15, DateTimeZone.UTC); // 2 July 01:45 IST
    assertEquals("0 45 1 2 7 ? 2030", simulatorUtilService.cronExpressionFromJodaDateTime(utc));
  }

  @Test
  public void nextValidTimestampOfACron() {
    // The first instant after July 1 at 00:00 that matches the expression is July 2 at 01:45.
    DateTime next = simulatorUtilService.nextValidTimestamp("0 45 1 2 7 ? 2030", july(1, 0, 0));
    assertEquals(july(2, 1, 45).getMillis(), next.getMillis());
  }

  // ------------------------------------------------------------------ rules

  @Test
  public void unknownClientCodesFallBackToTheBusinessTypeClient() {
    assertEquals("AMZ", simulatorUtilService.getClientCodeSafe("NOPE", BusinessType.ECOM, 1));
    assertEquals("AMUL", simulatorUtilService.getClientCodeSafe("NOPE", BusinessType.GREEN, 2));
    assertEquals("HRO", simulatorUtilService.getClientCodeSafe("NOPE", BusinessType.INDUSTRIAL, 3));
    assertEquals("BTRF", simulatorUtilService.getClientCodeSafe("NOPE", BusinessType.TRF, 4));
    // A null code also falls back, here to RZM for the RZM business type.
    assertEquals("RZM", simulatorUtilService.getClientCodeSafe(null, BusinessType.RZM, 5));
  }

  @Test
  public void clientRoutesMustBeActiveAutoCreatedAndOfAKnownClient() {
    jdbc.update("INSERT INTO client (id, code) VALUES (2, 'CLB')");
    // Client route 12 of CLB is inactive and 13 is not auto-created, so neither counts, even
    // though lane 21 has criteria rows for both.
    jdbc.update("INSERT INTO client_route (id, client_id, route_id, is_active, auto_created) VALUES"
        + " (12, 2, 5, 0, 1), (13, 2, 6, 1, 0)");
    jdbc.update("INSERT INTO accessory_rule_trip_criteria (accessory_rule_id, client_route_id, is_active)"
        + " VALUES (21, 12, 1), (21, 13, 1)");
    assertNull(simulatorUtilService.getClientRouteId(5L, "CLB"));
    assertNull(simulatorUtilService.getClientRouteId(6L, "CLB"));
    assertNull(simulatorUtilService.getClientRouteId(5L, "NOPE"));
    assertNull(simulatorUtilService.getClientRouteId(null, "CLA"));
    assertNull(simulatorUtilService.getClientRouteId("CLB", 21L));
    assertNull(simulatorUtilService.getClientRouteId("NOPE", 21L));
    // Route 6 reaches lane 21 only through client route 13, which is not auto-created, so the
    // look-up gives null.
    assertNull(simulatorUtilService.getLaneIdFromRouteId(6L));
  }

  @Test
  public void lanesNeedAnActiveRuleAndActiveCriteria() {
    jdbc.update("INSERT INTO accessory_rule (id, is_active) VALUES (23, 0)");
    // Rule 23 is inactive even though its criteria row on client route 11 is active, and the
    // criteria row of client route 14 is itself inactive; both look-ups give null.
    jdbc.update("INSERT INTO accessory_rule_trip_criteria (accessory_rule_id, client_route_id, is_active)"
        + " VALUES (23, 11, 1), (21, 14, 0)");
    assertNull(simulatorUtilService.getClientRouteId("CLA", 23L));
    assertNull(simulatorUtilService.getClientRouteId("CLA", null));
    assertNull(simulatorUtilService.getLaneIdFromClientRouteId(null));
    assertNull(simulatorUtilService.getLaneIdFromClientRouteId(14L));
  }

  @Test
  public void indentCountsOfMissingOrBadCellsAreZero() {
    DemandForecastWbEntry row = DemandForecastWbEntry.builder().monday("n/a").build();
    // The Monday cell "n/a" cannot be parsed, Tuesday is unset and day 8 is past the week, so all
    // three give 0.
    assertEquals(0.0, simulatorUtilService.getIndentCount(row, 1), 0.0);
    assertEquals(0.0, simulatorUtilService.getIndentCount(row, 2), 0.0);
    assertEquals(0.0, simulatorUtilService.getIndentCount(row, 8), 0.0);
  }

  @Test
  public void placementWithoutHistoryIsSevenInTheMorning() {
    pastTrip(new DateTime(2024, 1, 1, 9, 0, IST)); // Monday
    Long seven = 7 * HOUR;
    // The only history is a Monday TYPE_32 trip of CLA on lane 21. Each call changes one key (day
    // 2, TYPE_22, a null client, lane 22) and falls back to 07:00.
    assertEquals(seven, simulatorUtilService.getPlacementMillis(VehicleType.TYPE_32, "CLA", 21L, 2));
    assertEquals(seven, simulatorUtilService.getPlacementMillis(VehicleType.TYPE_22, "CLA", 21L, 1));
    assertEquals(seven, simulatorUtilService.getPlacementMillis(VehicleType.TYPE_32, null, 21L, 1));
    assertEquals(seven, simulatorUtilService.getPlacementMillis(VehicleType.TYPE_32, "CLA", 22L, 1));
  }

  @Test
  public void tripCodesNeedAKnownRouteAndShowViaOnlyWhenSet() {
    jdbc.update("INSERT INTO route (id, route_name) VALUES (6, 'JAI-DEL')");
    // Route 6 has no via, so no "(via ...)" part appears in its code.
    assertTrue(simulatorUtilService.generateTripCode(SimulatedLineHaulTrip.builder().id(7L)
        .clientCode("CLA").actualRouteId(6L).build()).endsWith("|CLA|JAI-DEL|7"));
    // Without a route, or with route 99, which does not exist, no code is made.
    assertNull(simulatorUtilService.generateTripCode(SimulatedLineHaulTrip.builder().id(8L).build()));
    assertNull(simulatorUtilService.generateTripCode(
        SimulatedLineHaulTrip.builder().id(9L).actualRouteId(99L).build()));
  }

  @Test
  public void cronsWithoutANextTimeOrUnreadableGiveNoTimestamp() {
    // The expression names a single instant, and a start at exactly that instant leaves no later
    // match.
    assertNull(simulatorUtilService.nextValidTimestamp("0 45 1 2 7 ? 2030", july(2, 1, 45)));
    assertNull(simulatorUtilService.nextValidTimestamp("0 45 1 2 7 ? 2029", july(1, 0, 0)));
    // An expression that cannot be parsed gives null rather than an exception.
    assertNull(simulatorUtilService.nextValidTimestamp("every monday", july(1, 0, 0)));
  }
}

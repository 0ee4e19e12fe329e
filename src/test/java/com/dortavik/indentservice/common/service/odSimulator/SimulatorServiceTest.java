/*
 * Integration tests of SimulatorService for July 2030, run on the client, route, client route and
 * lane rows that SimulatorTestSupport seeds. Each test first builds workbook rows with entry() or
 * inserts demand and indent rows straight through jdbc. It then calls one service method, mostly
 * with a run id of its own, and checks both the returned objects and the rows written to the
 * simulator tables. The first group covers one step each (auto, uploadDemand, createIndent,
 * createSimulatedLineHaulTrip), so a later step is tested from hand-made input without the earlier
 * ones. The rule group pins merging, skipping, fractional demand, expiry and failure cases.
 */
package com.dortavik.indentservice.common.service.odSimulator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;
import com.dortavik.indentservice.common.enums.TripStatus;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedIndent;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

public class SimulatorServiceTest extends SimulatorTestSupport {

  /**
   * The injected bean may be a Spring proxy, so autoAnswersEmptyWhenThePanelFails unwraps it with
   * AopTestUtils before touching its fields.
   */
  @Autowired
  private SimulatorService simulatorService;

  // ------------------------------------------------------------------ service methods

  @Test
  public void autoUploadsDemandCreatesIndentsAndTripsAndInitiatesThePanel() {
    // 1 January 2024 and 1 July 2030 are both Mondays, so this one past trip is the Monday
    // history, and the July 1 placement is expected at 09:30 rather than the 07:00 used without
    // history.
    pastTrip(new DateTime(2024, 1, 1, 9, 30, IST)); // a Monday
    // One workbook row asks for 2 vehicles on the Monday of week 1 on route 5, lane 21; the
    // expected result is the list [2] along with two trips.
    List<Long> journeys = simulatorService.auto(
        asList(entry("ECOM", "CLA", "5", "21", "2", null)), MONTH, YEAR, false, "planner@example.com");

    assertEquals(asList(2L), journeys);
    List<Map<String, Object>> trips = trips();
    assertEquals(2, trips.size());
    for (Map<String, Object> trip : trips) {
      assertEquals(july(1, 9, 30).getMillis(), trip.get("placement_timestamp"));
      // Dispatch is expected two hours after placement, at 11:30.
      assertEquals(july(1, 11, 30).getMillis(), trip.get("dispatch_timestamp"));
      // The row gave only route 5 and lane 21, so client route 11 has to be found from them and
      // the client code.
      assertEquals(11L, trip.get("client_route_id"));
      assertEquals(5L, trip.get("actual_route_id"));
      assertEquals(21L, trip.get("lane_id"));
      // Trip codes end in the client, the route name with its via, and the trip's own id; the
      // leading part holds the current year and is not checked here.
      assertTrue(((String) trip.get("trip_code")).endsWith("|CLA|DEL-JAI(via GGN)|" + trip.get("id")));
    }
    // queryForObject throws unless the query yields exactly one row, so this also checks that
    // every indent of the call shares a single run id, the one the trips carry.
    assertEquals(trips.get(0).get("run_id"), jdbc.queryForObject(
        "SELECT DISTINCT run_id FROM simulated_indent", Long.class));
    // Four tracking rows are expected for the two trips.
    assertEquals(Integer.valueOf(4), jdbc.queryForObject(
        "SELECT COUNT(*) FROM simulated_vehicle_node_tracking", Integer.class));
  }

  @Test
  public void uploadDemandStoresOneRowPerDayOfTheWeek() {
    // Run 77 is passed in, and this call is expected to return an empty list.
    List<Long> result = simulatorService.uploadDemand(
        asList(entry("ECOM", "CLA", "5", "21", "1.5", "2")), MONTH, YEAR, false, 77L);

    assertTrue(result.isEmpty());
    List<Map<String, Object>> rows = demands(77L);
    // Week 1 of July 2030 is July 1 to 7, so there is one row per day, including days without
    // demand.
    assertEquals(7, rows.size());
    for (int day = 1; day <= 7; day++) {
      Map<String, Object> row = rows.get(day - 1);
      assertEquals(july(day, 0, 0).getMillis(), row.get("demand_timestamp"));
      // Monday keeps 1.5 and Tuesday 2, while the five empty cells are stored as 0.
      assertEquals(day == 1 ? 1.5 : day == 2 ? 2.0 : 0.0, (Double) row.get("demand"), 1e-9);
      assertEquals("CLA", row.get("client_code"));
      assertEquals(11L, row.get("client_route_id"));
      assertEquals(21L, row.get("lane_id"));
      // No past trips exist in this test, so every day gets the 07:00 default placement.
      assertEquals(7 * HOUR, row.get("placement_millis"));
    }
  }

  @Test
  public void createIndentTurnsTheDemandOfARunIntoIndents() {
    // Run 89's 5.0 on the same day must not reach run 88: only the 2.0 counts, which gives two
    // indents.
    demand(88L, 1, 11L, 2.0);
    demand(89L, 1, 11L, 5.0);

    List<SimulatedIndent> indents = simulatorService.createIndent(MONTH, YEAR, 88L);

    assertEquals(2, indents.size());
    for (SimulatedIndent indent : indents) {
      // The cron reads second 0, minute 0, hour 7, day 1, month 7, year 2030, which is the 07:00
      // placement of the demand row turned into an expression.
      assertEquals("0 0 7 1 7 ? 2030", indent.getOneWayPlacementTimeExpression());
      // The dispatch expression is two hours after placement.
      assertEquals("0 0 9 1 7 ? 2030", indent.getOneWayDispatchTimeExpression());
      assertEquals(Long.valueOf(11), indent.getOneWayClientRouteId());
      assertEquals(Long.valueOf(5), indent.getOneWayDortavikRouteId());
      assertEquals(Long.valueOf(21), indent.getOneWayLaneId());
      assertEquals(VehicleType.TYPE_32, indent.getVehicleType());
      // Each indent carries one vehicle, so a demand of 2.0 becomes two indents of one vehicle
      // each, not one indent of two.
      assertEquals(Integer.valueOf(1), indent.getNumberOfVehicles());
      assertEquals(Long.valueOf(88), indent.getRunId());
    }
    assertEquals(Integer.valueOf(2), jdbc.queryForObject(
        "SELECT COUNT(*) FROM simulated_indent WHERE run_id = 88", Integer.class));
  }

  @Test
  public void createSimulatedLineHaulTripPlacesEachVehicleOfAnIndent() {
    // The two vehicles of run 99 must become two trips, and the one-vehicle indent of run 98 must
    // give none.
    indent(99L, 3, MONTH, YEAR, 2);
    indent(98L, 4, MONTH, YEAR, 1);

    List<SimulatedLineHaulTrip> trips = simulatorService.createSimulatedLineHaulTrip(MONTH, YEAR, 99L);

    assertEquals(2, trips.size());
    for (SimulatedLineHaulTrip trip : trips) {
      // Placement and dispatch come from the indent's crons for 08:00 and 10:00 on July 3.
      assertEquals(july(3, 8, 0).getMillis(), trip.getPlacementTimestamp().getMillis());
      assertEquals(july(3, 10, 0).getMillis(), trip.getDispatchTimestamp().getMillis());
      assertEquals(TripStatus.UNPLANNED, trip.getTripStatus());
      assertEquals(Long.valueOf(11), trip.getClientRouteId());
      assertEquals(Long.valueOf(5), trip.getActualRouteId());
      assertEquals(Long.valueOf(99), trip.getRunId());
      assertTrue(trip.getTripCode().endsWith("|CLA|DEL-JAI(via GGN)|" + trip.getId()));
    }
    // trips() drops only run 49, so a count of two shows that run 98 wrote nothing.
    assertEquals(2, trips().size());
  }

  // ------------------------------------------------------------------ rules

  @Test
  public void uploadMergesTwinRowsOfADayAndKeepsRowsWithoutClientRoute() {
    // Two route-5 rows for the same day add up to 1 + 0.5 = 1.5. Two route-6 rows, which have no
    // lane and no client route for CLA, add up to 1 + 2 = 3 instead of being dropped.
    simulatorService.uploadDemand(asList(
        entry("ECOM", "CLA", "5", "21", "1", null),
        entry("ECOM", "CLA", "5", "21", "0.5", null),
        entry("ECOM", "CLA", "6", null, "1", null),   // route 6 has no client route of CLA
        entry("ECOM", "CLA", "6", null, "2", null)), MONTH, YEAR, false, 70L);

    List<Map<String, Object>> rows = demands(70L);
    // Two merged groups times the seven days of week 1 give 14 rows.
    assertEquals(14, rows.size());
    // demands() sorts by timestamp and puts rows without a client route last, so index 0 is July 1
    // on route 5 and index 1 is July 1 on route 6.
    Map<String, Object> withRoute = rows.get(0);
    assertEquals(1.5, (Double) withRoute.get("demand"), 1e-9);
    assertEquals(11L, withRoute.get("client_route_id"));
    Map<String, Object> withoutRoute = rows.get(1);
    assertEquals(3.0, (Double) withoutRoute.get("demand"), 1e-9);
    assertNull(withoutRoute.get("client_route_id"));
    assertEquals(6L, withoutRoute.get("route_id"));
  }

  @Test
  public void uploadSkipsBadRowsDefaultsUnknownClientsAndStopsAtMonthEnd() {
    // A week "5" row starts on the Monday of the fifth week, July 29, and stops at July 31, giving
    // three rows rather than seven.
    DemandForecastWbEntry week5 = entry("ECOM", "CLA", "8", null, "1", null);
    week5.setWeekOfMonth("5");
    // The row whose route id is not a number is expected to be skipped. The unknown client NOPE
    // becomes AMUL for GREEN and HRO for INDUSTRIAL, as in getClientCodeSafe's tests.
    simulatorService.uploadDemand(asList(
        entry("ECOM", "CLA", "not-a-number", "21", "1", null),
        entry("GREEN", "NOPE", "5", null, "1", null),
        entry("INDUSTRIAL", "NOPE", "7", null, "1", null),
        week5), MONTH, YEAR, false, 71L);

    // Ordering by route puts route 5 at indices 0 to 6, route 7 at 7 to 13 and route 8 at 14 to
    // 16.
    List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM od_simulator_demand"
        + " WHERE run_id = 71 ORDER BY route_id, demand_timestamp");
    // There are seven rows each for routes 5 and 7 and three for the fifth week; the unparsable
    // route gives none.
    assertEquals(7 + 7 + 3, rows.size());
    assertEquals("AMUL", rows.get(0).get("client_code"));
    assertNull(rows.get(0).get("client_route_id"));
    // GREEN gets the fixed 07:00, while INDUSTRIAL is only checked to fall on a whole hour,
    // matching getPlacementMillisRandom.
    assertEquals(7 * HOUR, rows.get(0).get("placement_millis"));
    assertEquals("HRO", rows.get(7).get("client_code"));
    assertEquals(0L, (Long) rows.get(7).get("placement_millis") % HOUR);
    assertEquals(july(29, 0, 0).getMillis(), rows.get(14).get("demand_timestamp"));
    assertEquals(july(31, 0, 0).getMillis(), rows.get(16).get("demand_timestamp"));
  }

  @Test
  public void createIndentCarriesFractionalDemandForward() {
    // Four days of 0.5 add up to 2.0, and the test expects two indents, on July 1 and July 2.
    // Rounding each day up would give four, and dropping each day's fraction would give none.
    for (int day = 1; day <= 4; day++) {
      demand(60L, day, 11L, 0.5);
    }

    List<SimulatedIndent> indents = simulatorService.createIndent(MONTH, YEAR, 60L);

    assertEquals(2, indents.size());
    assertEquals("0 0 7 1 7 ? 2030", indents.get(0).getOneWayPlacementTimeExpression());
    assertEquals("0 0 7 2 7 ? 2030", indents.get(1).getOneWayPlacementTimeExpression());
  }

  @Test
  public void createIndentTurnsTheDemandOfTheFifthWeekIntoIndents() {
    // July 29 and 30 fall in week 5, and their 1.0 + 2.0 must still give three indents.
    demand(62L, 29, 11L, 1.0);
    demand(62L, 30, 11L, 2.0);

    assertEquals(3, simulatorService.createIndent(MONTH, YEAR, 62L).size());
  }

  @Test
  public void createIndentGivesTheRoundedUpRemainderToTheMostProbableRoute() {
    // Client route 12 is a second active, auto-created client route of CLA on route 5, with no
    // lane criteria row.
    jdbc.update("INSERT INTO client_route (id, client_id, route_id, is_active, auto_created)"
        + " VALUES (12, 1, 5, 1, 1)");
    // July 1 holds 0.4 on client route 12, 0.5 on 11 and 1.0 without a client route, 1.9 in all.
    // The test expects one indent on 11, which has the larger of the two fractions, one without a
    // client route, and none on 12.
    demand(61L, 1, 12L, 0.4);
    demand(61L, 1, 11L, 0.5);
    demand(61L, 1, null, 1.0);

    List<SimulatedIndent> indents = simulatorService.createIndent(MONTH, YEAR, 61L);

    assertEquals(2, indents.size());
    // The ids are compared as strings, and "11" sorts before "null", so the indent without a
    // client route lands at index 1.
    Collections.sort(indents, (a, b) -> String.valueOf(a.getOneWayClientRouteId())
        .compareTo(String.valueOf(b.getOneWayClientRouteId())));
    assertEquals(Long.valueOf(11), indents.get(0).getOneWayClientRouteId());
    assertNull(indents.get(1).getOneWayClientRouteId());
  }

  @Test
  public void tripsCountExistingOnesFollowReturnRoutesAndStopAtExpiryOrOutOfRange() {
    // Route 6 and client route 13 form the return leg, which is reached through the indent's
    // return columns set below.
    jdbc.update("INSERT INTO route (id, route_name, is_active) VALUES (6, 'JAI-DEL', 1)");
    jdbc.update("INSERT INTO client_route (id, client_id, route_id, is_active, auto_created)"
        + " VALUES (13, 1, 6, 1, 1)");
    // This indent, placed July 2 at 08:00, holds two vehicles. After the update it also has a
    // return leg placed July 5 at 20:00, dispatched at 22:00, on lane 31.
    long withReturn = indent(50L, 2, MONTH, YEAR, 2);
    jdbc.update("UPDATE simulated_indent SET return_client_route_id = 13, return_lane_id = 31,"
        + " return_placement_time_expression = ?, return_dispatch_time_expression = ? WHERE id = ?",
        cron(5, 20, MONTH, YEAR), cron(5, 22, MONTH, YEAR), withReturn);
    // An existing trip of run 49 already covers one of the two one-way vehicles; the trips()
    // helper skips run 49.
    jdbc.update("INSERT INTO simulated_line_haul_trip (indent_id, placement_timestamp, run_id, is_active)"
        + " VALUES (?, ?, 49, 1)", withReturn, july(2, 8, 0).getMillis());
    // This indent is placed on July 9 but expires on July 8, so it must yield no trip.
    long expired = indent(50L, 9, MONTH, YEAR, 1);
    jdbc.update("UPDATE simulated_indent SET expiry_timestamp = ? WHERE id = ?",
        july(8, 0, 0).getMillis(), expired);
    indent(50L, 9, MONTH, YEAR - 1, 1);  // no next time after the month start
    indent(50L, 1, MONTH + 1, YEAR, 1);  // next time past the month

    List<SimulatedLineHaulTrip> trips = simulatorService.createSimulatedLineHaulTrip(MONTH, YEAR, 50L);

    // Three trips are expected: one new one-way trip, since the existing trip counts against the
    // two vehicles, plus two return trips, one for each vehicle.
    assertEquals(3, trips.size());
    SimulatedLineHaulTrip oneWay = trips.get(0);
    assertEquals(july(2, 8, 0).getMillis(), oneWay.getPlacementTimestamp().getMillis());
    for (SimulatedLineHaulTrip back : trips.subList(1, 3)) {
      assertEquals(july(5, 20, 0).getMillis(), back.getPlacementTimestamp().getMillis());
      assertEquals(july(5, 22, 0).getMillis(), back.getDispatchTimestamp().getMillis());
      assertEquals(Long.valueOf(13), back.getClientRouteId());
      assertEquals(Long.valueOf(6), back.getActualRouteId());
      assertEquals(Long.valueOf(31), back.getLaneId());
      // The return trip code names route 6, which has no via.
      assertTrue(back.getTripCode().endsWith("|CLA|JAI-DEL|" + back.getId()));
    }
  }

  @Test
  public void autoGivesNoJourneyToATripWithoutClientRoute() {
    // Route 6 exists, but CLA has no client route on it, so its row has neither a lane nor a
    // client route.
    jdbc.update("INSERT INTO route (id, route_name, is_active) VALUES (6, 'JAI-DEL', 1)");
    List<Long> journeys = simulatorService.auto(asList(entry("ECOM", "CLA", "5", "21", "1", null),
        entry("ECOM", "CLA", "6", null, "1", null)), MONTH, YEAR, false, "planner@example.com");

    assertEquals(2, trips().size());
    // Both rows still give a trip, yet the returned list is [1].
    assertEquals(asList(1L), journeys);
  }

  @Test
  public void autoAnswersEmptyWhenThePanelFails() {
    // ReflectionTestUtils must write the field on the target object, because a field set on a
    // proxy would not reach the object the calls are delegated to.
    Object service = AopTestUtils.getTargetObject(simulatorService);
    String url = (String) ReflectionTestUtils.getField(service, "odSimulationPrimePanelInitiateUrl");
    // The changed path makes the panel initiation call fail.
    ReflectionTestUtils.setField(service, "odSimulationPrimePanelInitiateUrl",
        url.replace("/od-simulation/initiate", "/od-simulation/none"));
    try {
      // The fourth argument is true here, unlike in the other auto calls, and the expected answer
      // is an empty list.
      assertEquals(Collections.emptyList(), simulatorService.auto(
          asList(entry("ECOM", "CLA", "5", "21", "1", null)), MONTH, YEAR, true, "planner@example.com"));
    } finally {
      // The context and its beans outlive this test, so the URL is restored even when the
      // assertion fails.
      ReflectionTestUtils.setField(service, "odSimulationPrimePanelInitiateUrl", url);
    }
    // The trip row is still there after the panel failure.
    assertEquals(1, trips().size());
  }

  // ------------------------------------------------------------------ helpers

  private List<Map<String, Object>> trips() {
    // Run 49 holds the trip the expiry test inserts by hand, which is not a result of the service.
    return jdbc.queryForList("SELECT * FROM simulated_line_haul_trip WHERE run_id <> 49 ORDER BY id");
  }

  private List<Map<String, Object>> demands(long runId) {
    // client_route_id IS NULL sorts false before true, so on each day rows with a client route
    // come before those without.
    return jdbc.queryForList("SELECT * FROM od_simulator_demand WHERE run_id = ?"
        + " ORDER BY demand_timestamp, client_route_id IS NULL", runId);
  }

  /** A TYPE_32 demand of CLA on route 5 (lane 21) on a July day, placed at 07:00. */
  private void demand(long runId, int day, Long clientRouteId, double demand) {
    // clientRouteId may be null to stand for a demand row without a client route.
    jdbc.update("INSERT INTO od_simulator_demand (run_id, client_code, vehicle_type, route_id,"
        + " client_route_id, lane_id, demand, demand_timestamp, placement_millis)"
        + " VALUES (?, 'CLA', 'TYPE_32', 5, ?, 21, ?, ?, ?)",
        runId, clientRouteId, demand, july(day, 0, 0).getMillis(), 7 * HOUR);
  }

  /** A TYPE_32 indent of CLA on client route 11 (route 5, lane 21): placed at 08:00, dispatched 10:00. */
  private long indent(long runId, int day, int month, int year, int vehicles) {
    jdbc.update("INSERT INTO simulated_indent (run_id, client_code, vehicle_type, number_of_vehicles,"
        + " one_way_placement_time_expression, one_way_dispatch_time_expression, one_way_client_route_id,"
        + " one_way_dortavik_route_id, one_way_lane_id, is_active) VALUES (?, 'CLA', 'TYPE_32', ?, ?, ?,"
        + " 11, 5, 21, 1)", runId, vehicles, cron(day, 8, month, year), cron(day, 10, month, year));
    return jdbc.queryForObject("SELECT MAX(id) FROM simulated_indent", Long.class);
  }

  private static String cron(int day, int hour, int month, int year) {
    // The fields are seconds, minutes, hours, day of month, month, day of week and year; for
    // example, cron(3, 8, 7, 2030) gives "0 0 8 3 7 ? 2030", which is 08:00 on July 3.
    return String.format("0 0 %d %d %d ? %d", hour, day, month, year);
  }
}

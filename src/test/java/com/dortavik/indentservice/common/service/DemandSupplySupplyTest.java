/*
 * Checks the distance, turnaround and availability times of DemandSupplyService, the supply
 * refresh of VehicleSupplyService, and the replay and waiting-time lookups of TestingService.
 * Expected times are built from the service's own getDistanceInMeters answer through the meters
 * and tat helpers, so they hold whatever distance between warehouses 701 and 702 comes back. Waits
 * of 18 h and 22 h and 32 h from placement to availability recur as the values the services are
 * expected to use.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.indentservice.common.enums.CwhType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.model.IndentTrip;

import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DemandSupplySupplyTest extends DemandSupplyFixture {

  private static final NodeType CWH = NodeType.CLIENT_WAREHOUSE;

  @Autowired
  private VehicleSupplyService vehicleSupplyService;
  @Autowired
  private TestingService testingService;

  private long tat(int from, int to, RequestType requestType) {
    return demandSupplyService.getTat(CWH, from, CWH, to, requestType);
  }

  /**
   * Always asks with ADHOC. The TAT test divides this one distance for both request types, so it
   * expects the distance not to depend on the request type.
   */
  private long meters(int from, int to) {
    return demandSupplyService.getDistanceInMeters(CWH, from, CWH, to, RequestType.ADHOC);
  }

  /** An ACME trip from Delhi to Jaipur on client route 1 (route 1, TAT 10 h). */
  private IndentTrip onRoute(DateTime placement) {
    // The route ids are set on the trip after it is saved; availableDay receives this object
    // directly.
    IndentTrip trip = trip("ACME", 701, 702, placement);
    trip.setRouteId(1);
    trip.setClientRouteId(1);
    return trip;
  }

  private Map<String, Object> supplyOf(String vehicleNumber) {
    return jdbc.queryForMap("SELECT * FROM vehicle_supply WHERE vehicle_number = ?", vehicleNumber);
  }

  @Test
  public void getDistanceInMetersIsZeroForTheSameNodeAndUnknownForAnUnknownNode() {
    assertEquals(Long.valueOf(0L), demandSupplyService.getDistanceInMeters(CWH, 701, CWH, 701, RequestType.ADHOC));
    assertNull(demandSupplyService.getDistanceInMeters(CWH, 701, CWH, 999, RequestType.ADHOC));
  }

  @Test
  public void getTatDrivesTheDistanceAtTheSpeedOfTheRequestType() {
    // Worked case at 270000 m: ADHOC gives 270000 / 27 * 3600 = 36000000, and REGULAR gives 270000
    // / 42 * 3600 = 23142857 once the cast drops the fraction. availableTimeV2 adds these values
    // to millis.
    assertEquals((long) (meters(701, 702) / 27.0 * 3600.0), tat(701, 702, RequestType.ADHOC));
    assertEquals((long) (meters(701, 702) / 42.0 * 3600.0), tat(701, 702, RequestType.REGULAR));
  }

  @Test
  public void getTatIsZeroForTheSameNodeAndUnknownForAnUnknownNode() {
    assertEquals(0L, tat(701, 701, RequestType.ADHOC));
    assertNull(demandSupplyService.getTat(CWH, 999, CWH, 701, RequestType.ADHOC));
  }

  @Test
  public void availableTimeV2AddsTheWaitsAtBothEndsToTheDrive() {
    DateTime placement = day(2).plusHours(10);
    IndentTrip trip = trip("ACME", 701, 702, placement);

    DateTime adhoc = demandSupplyService.availableTimeV2(trip, RequestType.ADHOC);
    DateTime regular = demandSupplyService.availableTimeV2(trip, RequestType.REGULAR);

    // ADHOC adds 18 h and 22 h around the drive, the defaults that
    // getCwhWaitingTimeFallsBackToTheDefaultWaits expects for loading at 701 and unloading at 702.
    // REGULAR adds 12 h in all, and an unknown end point 999 falls back to placement plus two
    // days.
    assertEquals(placement.getMillis() + 18 * HOUR + tat(701, 702, RequestType.ADHOC) + 22 * HOUR, adhoc.getMillis());
    assertEquals(IST, adhoc.getZone());
    assertEquals(placement.getMillis() + 12 * HOUR + tat(701, 702, RequestType.REGULAR), regular.getMillis());
    assertEquals(placement.plusDays(2).getMillis(),
        demandSupplyService.availableTimeV2(trip("ACME", 701, 999, placement), RequestType.ADHOC).getMillis());
  }

  @Test
  public void availableDayIsTheDayAfterTheRouteEta() {
    // Using the 32 h from placement to ETA of the next test, 22:00 on day 2 plus 32 h is 06:00 on
    // day 4, and the start of the following day is day 5.
    assertEquals(day(5), demandSupplyService.availableDay(onRoute(day(2).plusHours(22))));
  }

  @Test
  public void availableDayMovesAPastPlacementBackAndFallsBackWithoutARoute() {
    DateTime placement = day(-2).plusHours(10);
    long eta = placement.getMillis() + 32 * HOUR;
    // late is the time since placement plus 5 h. It lies between 43 h and 67 h depending on when
    // the test runs, so the int cast below cannot overflow.
    long late = DateTime.now().getMillis() - placement.getMillis() + 5 * HOUR;

    DateTime past = demandSupplyService.availableDay(onRoute(placement));

    assertEquals(new DateTime(eta).plusDays(1).minusMillis((int) late).withZone(IST).withTimeAtStartOfDay(), past);
    // Without route ids the trip lands on day 4, a day earlier than the routed trip of the
    // previous test.
    assertEquals(day(4), demandSupplyService.availableDay(trip("ACME", 701, 702, day(2).plusHours(22))));
  }

  @Test
  public void updateVehicleSupplyAsksWhereAndWhenEachVehicleIsFree() {
    jdbc.update("INSERT INTO vehicle (id, vehicle_number, vehicle_type) VALUES (1, 'V1', 'TYPE_32'),"
        + " (2, 'V2', 'TYPE_32'), (3, 'V3', 'TYPE_32')");
    jdbc.update("INSERT INTO vehicle_availability (id, vehicle_no, available_at) VALUES (1, 'V1', 'ZA')");
    schedulePlan(801, "10:00:00", true);
    jdbc.update("INSERT INTO vehicle_planning (id, vehicle_no, schedule_plan_id, route_id, placement_date,"
        + " placement_time, status, is_active) VALUES (601, 'V2', 801, 1, ?, '10:00:00', 'PLANNED', 1)",
        day(1).toString("yyyy-MM-dd"));
    supply("V1", ZONE_B, day(-5));

    // V1 has an availability row at hub code ZA and an earlier zone-2 supply row. V2 has a plan
    // placed at 10:00 on day 1, and V3 has nothing. The refresh keeps one row per vehicle, 3 in
    // all: V1 moves to hub 71, V2 is free at day 1 plus 42 h (the 10:00 placement plus 32 h) in
    // zone 2, and V3 gets no time.
    vehicleSupplyService.updateVehicleSupply();

    assertEquals(3L, count("SELECT COUNT(*) FROM vehicle_supply"));
    assertEquals("PITSTOP", supplyOf("V1").get("node_type"));
    assertEquals(71L, ((Number) supplyOf("V1").get("node_id")).longValue());
    assertEquals(1L, ((Number) supplyOf("V1").get("zone_id")).longValue());
    assertTrue(((Number) supplyOf("V1").get("availability_timestamp")).longValue() > day(0).getMillis());
    assertEquals("CLIENT_WAREHOUSE", supplyOf("V2").get("node_type"));
    assertEquals(2L, ((Number) supplyOf("V2").get("zone_id")).longValue());
    assertEquals(day(1).plusHours(42).getMillis(), ((Number) supplyOf("V2").get("availability_timestamp")).longValue());
    assertNull(supplyOf("V3").get("availability_timestamp"));
  }

  @Test
  public void testDemandSupplyReplaysTheIndentsOfItsWeekAgainstTheSupply() {
    DateTime raised = new DateTime(2017, 2, 28, 10, 0, IST);
    IndentTrip first = trip("ACME", 701, 702, raised.plusDays(1), raised);
    IndentTrip second = trip("ACME", 701, 702, raised.plusDays(1).plusHours(2), raised.plusHours(1));
    demand(ZONE_A, ZONE_B, raised.withTimeAtStartOfDay().plusDays(1), 2.0, 3.0, 0L);
    supply("V1", ZONE_A, raised.withTimeAtStartOfDay());

    // One vehicle, V1, free from the start of the raising day, faces two trips placed two hours
    // apart. The first gets it with ADHOC waits of 18 h and 22 h, and the second finds none. V1
    // ends at warehouse 702 with one demand fulfilled.
    testingService.testDemandSupply();

    assertEquals(1L, count("SELECT COUNT(*) FROM validity_test_table WHERE indent_trip_id = ? AND status = 'OK'"
        + " AND vehicle_number = 'V1' AND loading_millis = ? AND unloading_millis = ? AND dry_run_meters < 5000",
        first.getIndentTripId(), 18 * HOUR, 22 * HOUR));
    assertEquals(1L, count("SELECT COUNT(*) FROM validity_test_table WHERE indent_trip_id = ?"
        + " AND status = 'VEHICLE_NOT_AVAILABLE' AND vehicle_number IS NULL", second.getIndentTripId()));
    assertEquals("CLIENT_WAREHOUSE", supplyOf("V1").get("node_type"));
    assertEquals(702L, ((Number) supplyOf("V1").get("node_id")).longValue());
    assertEquals(1L, count("SELECT demand_fulfilled FROM current_demand"));
  }

  @Test
  public void getCwhWaitingTimeFallsBackToTheDefaultWaits() {
    // No node_waiting rows exist, so these are the fallback waits per request type and side.
    assertEquals(6 * HOUR, testingService.getCwhWaitingTime(RequestType.REGULAR, CwhType.LOADING, 701L));
    assertEquals(18 * HOUR, testingService.getCwhWaitingTime(RequestType.ADHOC, CwhType.LOADING, 701L));
    assertEquals(22 * HOUR, testingService.getCwhWaitingTime(RequestType.ADHOC, CwhType.UNLOADING, 702L));
  }

  @Test
  public void getCwhWaitingTimeReadsTheMeasuredWait() {
    jdbc.update("INSERT INTO node_waiting (node_id, node_type, type, average, exceptions, is_extrapolated)"
        + " VALUES (701, 'CLIENT_WAREHOUSE', 'LOADING', ?, '', 0)", 1.5 * HOUR);

    // The measured average replaces the 18 h ADHOC default; the expected value is written in long
    // arithmetic as HOUR * 3 / 2.
    assertEquals(HOUR * 3 / 2, testingService.getCwhWaitingTime(RequestType.ADHOC, CwhType.LOADING, 701L));
  }
}

/*
 * Checks how the demand/supply services turn line-haul trips and schedule plans into
 * current_demand rows, and how the flow service filters, groups and compares trip lists. JUnit
 * runs the fixture's places() before this class's trips(), so every test starts from the same
 * hubs, warehouses, indents and four trips. Stored results are read back with plain SQL, while the
 * pure list helpers of the flow service are fed hand-built DTOs.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortavik.indentservice.common.dto.LineHaulTripDTO;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.service.apollo.DemandSupplyFlowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Line-haul trips placed the day after tomorrow: trip 1 (indent 1, Delhi to Jaipur, vehicle V1),
 * trip 2 (indent 3, Delhi to Jaipur, not yet planned), trip 3 (recurring indent 2, Delhi to Jaipur,
 * vehicle R1) and trip 4 (indent 1, Jaipur to Delhi, vehicle V4). Indent 2 places one vehicle at 10:00 daily.
 */
public class DemandSupplyFulfilmentTest extends DemandSupplyFixture {

  @Autowired
  private DemandSupplyFlowService demandSupplyFlowService;

  @Before
  public void trips() {
    indent(1L, false, null);
    indent(2L, true, "0 0 10 * * ?");
    indent(3L, false, null);
    lineHaulTrip(1L, 1L, 1L, day(2).plusHours(10), "V1");
    lineHaulTrip(2L, 3L, 1L, day(2).plusHours(11), null);
    lineHaulTrip(3L, 2L, 1L, day(2).plusHours(10), "R1");
    lineHaulTrip(4L, 1L, 2L, day(2).plusHours(12), "V4");
  }

  private static List<Long> ids(List<LineHaulTripDTO> trips) {
    return trips.stream().map(LineHaulTripDTO::getId).sorted().collect(Collectors.toList());
  }

  private static LineHaulTripDTO lineHaul(Long indentId, int hour) {
    LineHaulTripDTO trip = new LineHaulTripDTO();
    trip.setIndentId(indentId);
    trip.setPlacementTimestamp(day(1).plusHours(hour));
    return trip;
  }

  /**
   * Reads one column of the zone 1 to zone 2 row for the given day. queryForObject fails unless
   * exactly one such row exists, so this also rules out duplicate rows. The column name is pasted
   * into the SQL, so only fixed column names are passed.
   */
  private long currentDemand(String column, int day) {
    return count("SELECT " + column + " FROM current_demand WHERE origin_zone_id = 1 AND destination_zone_id = 2"
        + " AND demand_timestamp = ?", day(day).getMillis());
  }

  @Test
  public void updateDemandFulfillmentCountsThePlannedTripsOfEachDemand() {
    demand(ZONE_A, ZONE_B, day(2), 2.0, 3.0, 5L);

    // The preset fulfilled count of 5 is expected to become 1, so the service recounts and
    // overwrites the row rather than adding to it. A second count of 1 lands in
    // scheduled_demand_fulfilled.
    demandSupplyService.updateDemandFulfillment(day(2).plusHours(9), day(3));

    assertEquals(1L, currentDemand("demand_fulfilled", 2));
    assertEquals(1L, currentDemand("scheduled_demand_fulfilled", 2));
  }

  @Test
  public void updateDemandFulfillmentStoresARowForATripWithoutDemand() {
    // No current_demand row exists beforehand. Trip 4 on client route 2, from warehouse 702 to
    // 701, is expected to create the zone 2 to zone 1 row with a count of 1.
    demandSupplyService.updateDemandFulfillment(day(2), day(3));

    assertEquals(1L, count("SELECT demand_fulfilled FROM current_demand WHERE origin_zone_id = 2"
        + " AND destination_zone_id = 1 AND demand_timestamp = ?", day(2).getMillis()));
  }

  @Test
  public void updateDemandFulfillmentKeepsTheCountsWhenPlanningFails() {
    demand(ZONE_A, ZONE_B, day(2), 2.0, 3.0, 5L);
    // The injected bean may be a proxy, so the field is read and written on its target object,
    // where the service keeps it.
    Object service = AopTestUtils.getTargetObject(demandSupplyService);
    String url = (String) ReflectionTestUtils.getField(service, "lineHaulTripsUrl");
    ReflectionTestUtils.setField(service, "lineHaulTripsUrl", url.replace("/line-haul-trips", "/none"));
    try {
      demandSupplyService.updateDemandFulfillment(day(2), day(3));
      // fail throws an AssertionError, which the IllegalStateException catch does not swallow, so
      // a call that returns normally still fails the test.
      fail("planning failed unseen");
    } catch (IllegalStateException expected) {
      assertEquals(5L, currentDemand("demand_fulfilled", 2));
    } finally {
      // Restores the URL because the cached Spring context, and this bean with it, serves later
      // tests.
      ReflectionTestUtils.setField(service, "lineHaulTripsUrl", url);
    }
  }

  @Test
  public void updateSchedulePlansCountsTheActivePlansOfEachDay() {
    demand(ZONE_A, ZONE_B, day(2), 2.0, 3.0, 0L);
    // Presets the row to 7. The assertions expect the number of active plans, 2 of the three, to
    // replace it on day 2, and a day-1 row to be created with demand 0.
    jdbc.update("UPDATE current_demand SET scheduled_demand = 7");
    schedulePlan(801, "10:00:00", true);
    schedulePlan(802, "18:00:00", true);
    schedulePlan(803, "12:00:00", false);

    demandSupplyService.updateSchedulePlans(day(1), day(2));

    assertEquals(2L, currentDemand("scheduled_demand", 2));
    assertEquals(2L, currentDemand("scheduled_demand", 1));
    assertEquals(0L, currentDemand("demand", 1));
  }

  @Test
  public void getLineHaulTripListHandsOnThePlanningAnswer() {
    // With the flag true only trip 3 of recurring indent 2 comes back;
    // getLineHaulTripsHandsOnThePlanningAnswer shows false returning the other three trips.
    assertEquals(Arrays.asList(3L), ids(demandSupplyService.getLineHaulTripList(day(2), day(3), true)));
  }

  @Test
  public void testLineHaulUrlListKeepsTheTripsOfTheZonePair() {
    List<LineHaulTripDTO> trips =
        demandSupplyService.TESTLineHaulUrlList(day(2), day(3), ZONE_A, ZONE_B, T32, BusinessType.ECOM);

    assertEquals(Arrays.asList(1L, 2L, 3L), ids(trips));
  }

  @Test
  public void testUpdateDemandFulfillmentGroupsTheIndentsOfTheTripsPerDemand() {
    Map<String, List<Long>> result = demandSupplyService.TESTUpdateDemandFulfillment(day(2), day(3));

    assertEquals(2, result.size());
    // Keys join origin zone, destination zone, vehicle type, demand-day millis and business type
    // with colons. The zone 1 to 2 key lists indents 1 and 3; recurring indent 2 of trip 3 is
    // absent.
    assertEquals(Arrays.asList(1L, 3L), result.get("1:2:TYPE_32:" + day(2).getMillis() + ":ECOM"));
    assertEquals(Arrays.asList(1L), result.get("2:1:TYPE_32:" + day(2).getMillis() + ":ECOM"));
  }

  @Test
  public void getLineHaulTripsHandsOnThePlanningAnswer() {
    assertEquals(Arrays.asList(1L, 2L, 4L), ids(demandSupplyFlowService.getLineHaulTrips(day(2), day(3), false)));
  }

  @Test
  public void getAllLineHaulTripsHandsOnThePlanningAnswer() {
    assertEquals(2, demandSupplyFlowService.getAllLineHaulTrips(day(1), day(3)).size());
  }

  @Test
  public void getDifferenceBetweenLineHaulTripsRemovesOneTripPerMatchingIndent() {
    LineHaulTripDTO later = lineHaul(5L, 14);
    LineHaulTripDTO other = lineHaul(6L, 12);
    List<LineHaulTripDTO> all = new ArrayList<>(Arrays.asList(later, lineHaul(5L, 8), other, lineHaul(null, 9)));

    List<LineHaulTripDTO> left = demandSupplyFlowService.getDifferenceBetweenLineHaulTrips(all,
        new ArrayList<>(Arrays.asList(lineHaul(5L, 10), lineHaul(7L, 10))));

    // Indent 5 appears once in the second list, so only one of its two trips goes, here the 08:00
    // one. Indent 7 matches nothing, and the trip without an indent is dropped. The expected list
    // puts the 12:00 trip before the 14:00 one, unlike the input.
    assertEquals(Arrays.asList(other, later), left);
  }

  @Test
  public void isBalancedNeedsAVehicleFreeBeforeEachDemandInTurn() {
    DateTime nine = day(1).plusHours(9);

    // The expected results match sorting both lists and pairing them. First [9, 9, 14] against
    // second [9, 10] gives 9 before 9 and 9 before 10, so true. [9, 11] against [9, 10] fails at
    // 11 after 10. A single 9 cannot cover two entries, and a null first list gives null.
    assertTrue(demandSupplyFlowService.isBalanced(new ArrayList<>(Arrays.asList(nine.plusHours(5), nine, nine)),
        new ArrayList<>(Arrays.asList(nine.plusHours(1), nine))));
    assertFalse(demandSupplyFlowService.isBalanced(new ArrayList<>(Arrays.asList(nine.plusHours(2), nine)),
        new ArrayList<>(Arrays.asList(nine.plusHours(1), nine))));
    assertFalse(demandSupplyFlowService.isBalanced(new ArrayList<>(Arrays.asList(nine)),
        new ArrayList<>(Arrays.asList(nine, nine))));
    assertNull(demandSupplyFlowService.isBalanced(null, new ArrayList<>()));
  }
}

/*
 * Checks the validity decision for indent trips. isIndentValid and its batch and vehicle-pilot
 * forms weigh a trip against the current_demand row of its zone pair and day, the supply in its
 * origin zone, the build-up at its destination and the recurring trips. Each test seeds demand and
 * supply through the fixture helpers, then checks the status on the returned ValidityDto and the
 * rows written to indent_trips_proxy_pool, validity_test_table or validity_test_table_2.
 * Warehouses 701 and 703 lie in zone 1, and 702 in zone 2.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.dto.MatchingResponseOpc;
import com.dortavik.indentservice.common.dto.ValidityDto;
import com.dortavik.indentservice.common.dto.VehiclePilotApolloResponse;
import com.dortavik.indentservice.common.dto.apollo.ValidityResponse;
import com.dortavik.indentservice.common.dto.opc.VehiclePlanningOpcDto;
import com.dortavik.indentservice.common.enums.IndentType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.ValidityStatusType;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.service.apollo.DemandSupplyFlowService;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DemandSupplyValidityTest extends DemandSupplyFixture {

  @Autowired
  private DemandSupplyFlowService demandSupplyFlowService;
  @Autowired
  private VehiclePilotWrapperService vehiclePilotWrapperService;
  @Autowired
  private ValidityTestTableService validityTestTableService;

  /** An ACME trip from Delhi to Jaipur placed at 10:00 on the given day. */
  private IndentTrip delhiToJaipur(int placementDay) {
    return trip("ACME", 701, 702, day(placementDay).plusHours(10));
  }

  /**
   * Writes the planning id both to the stored row and to the object, so the trip carries it
   * whether a service reloads it by id or uses the object passed in.
   */
  private IndentTrip withPlanning(IndentTrip trip, long vehiclePlanningId) {
    jdbc.update("UPDATE indent_trips SET vehicle_planning_id = ? WHERE indent_trip_id = ?", vehiclePlanningId,
        trip.getIndentTripId());
    trip.setVehiclePlanningId(BigInteger.valueOf(vehiclePlanningId));
    return trip;
  }

  private ValidityDto valid(IndentTrip trip) {
    return demandSupplyService.isIndentValid(trip);
  }

  /**
   * Fills every field of an ADHOC request by ACME on route 1 from 701 to 702; tests change only
   * the placement or the end point.
   */
  private IndentTripDto indentRequest(DateTime placement) {
    IndentTripDto dto = new IndentTripDto();
    dto.setClient("ACME");
    dto.setClientId(71);
    dto.setVehicleType(T32);
    dto.setStartPoint(701);
    dto.setEndPoint(702);
    dto.setPlacementTime(placement);
    dto.setRouteId(1);
    dto.setClientRouteId(1);
    dto.setRequestType(RequestType.ADHOC);
    dto.setIndentType(IndentType.UNFULFILLED);
    dto.setRaisedBy("planner@logistics.example");
    return dto;
  }

  @Test
  public void isIndentValidAcceptsAnIndentWithinForecast() {
    IndentTrip trip = delhiToJaipur(3);
    demand(ZONE_A, ZONE_B, day(3), 1.0, 2.0, 0L);
    supply("V1", ZONE_A, day(0));

    ValidityDto dto = valid(trip);

    assertEquals(ValidityStatusType.OK, dto.getStatus());
    assertTrue(dto.getValid());
    assertEquals(Long.valueOf(ZONE_B), dto.getDestinationZoneId());
    // The demand timestamp is the start of the placement day, not the 10:00 placement itself.
    assertEquals(day(3), dto.getDemandTimestamp());
    assertTrue(dto.getAccumulationCheck());
    assertTrue(dto.getInProxyPool());
    // The check also enters the trip into the proxy pool under origin zone 1, not yet fulfilled.
    assertEquals(1L, count("SELECT COUNT(*) FROM indent_trips_proxy_pool WHERE indent_trip_id = ?"
        + " AND origin_zone_id = 1 AND fulfilled = 0", trip.getIndentTripId()));
  }

  @Test
  public void isIndentValidByIdCountsEarlierIndentsOfTheBatchAgainstTheForecast() {
    IndentTrip first = delhiToJaipur(3);
    IndentTrip second = delhiToJaipur(3);
    demand(ZONE_A, ZONE_B, day(3), 1.0, 2.0, 1L);
    supply("V1", ZONE_A, day(0));
    supply("V2", ZONE_A, day(0));
    Map<BigInteger, String> vehicles = new HashMap<>();
    vehicles.put(first.getIndentTripId(), "V1");
    vehicles.put(second.getIndentTripId(), "V2");

    // The stored 1 plus the first indent of the batch makes 2, which fills max 2.0. The second
    // indent therefore exceeds the forecast and reports 2 fulfilled, and results come back in the
    // order of the ids.
    List<ValidityDto> result = demandSupplyService.isIndentValidById(
        Arrays.asList(first.getIndentTripId(), second.getIndentTripId()), "ops@logistics.example", vehicles);

    assertEquals(ValidityStatusType.OK, result.get(0).getStatus());
    assertEquals(ValidityStatusType.DEMAND_EXCEEDS_FORECAST, result.get(1).getStatus());
    assertFalse(result.get(1).getValid());
    assertEquals(Long.valueOf(2L), result.get(1).getDemandFulfilled());
    // The recommended vehicle comes from the map entry for the trip, and the user from the second
    // argument.
    assertEquals(1L, count("SELECT COUNT(*) FROM validity_test_table WHERE indent_trip_id = ?"
        + " AND recommended_vehicle = 'V2' AND user = 'ops@logistics.example'", second.getIndentTripId()));
  }

  @Test
  public void isIndentValidByIdAnswersAnUnknownIdWithItsStatus() {
    List<ValidityDto> result = demandSupplyService.isIndentValidById(
        Arrays.asList(BigInteger.valueOf(404L)), "ops@logistics.example", new HashMap<>());

    // An id with no stored trip still yields a result carrying this status rather than being
    // skipped.
    assertEquals(ValidityStatusType.INDENT_TRIP_ID_DOES_NOT_EXIST, result.get(0).getStatus());
  }

  @Test
  public void saveValidityDtoStoresTheRecommendedVehicle() {
    ValidityDto dto = ValidityDto.builder().indentTripId(5L).status(ValidityStatusType.OK).valid(true)
        .vehicleType(T32).originZoneId(ZONE_A).destinationZoneId(ZONE_B).demandTimestamp(day(1))
        .maxDemand(3.0).user("ops").build();

    validityTestTableService.saveValidityDto(dto, "V7");

    // The row keeps the DTO's fields, with the vehicle passed separately stored as
    // recommended_vehicle, valid as 1 and the demand day as millis.
    assertEquals(1L, count("SELECT COUNT(*) FROM validity_test_table WHERE indent_trip_id = 5 AND valid = 1"
        + " AND status = 'OK' AND vehicle_type = 'TYPE_32' AND max_demand = 3 AND recommended_vehicle = 'V7'"
        + " AND demand_timestamp = ?", day(1).getMillis()));
  }

  @Test
  public void updateProxyPoolRecordsTheTripInItsOriginZone() {
    IndentTrip trip = delhiToJaipur(2);
    IndentTrip nowhere = trip("ACME", 999, 702, day(2));

    demandSupplyService.updateProxyPool(trip, true);
    demandSupplyService.updateProxyPool(nowhere, true);
    demandSupplyService.updateProxyPool(null, true);

    // Only the trip from warehouse 701 is stored. Start point 999 has no zone, a null trip adds
    // nothing, and neither call throws.
    assertEquals(1L, count("SELECT COUNT(*) FROM indent_trips_proxy_pool"));
    assertEquals(1L, count("SELECT COUNT(*) FROM indent_trips_proxy_pool WHERE indent_trip_id = ?"
        + " AND origin_zone_id = 1 AND vehicle_type = 'TYPE_32' AND fulfilled = 1", trip.getIndentTripId()));
  }

  @Test
  public void checkIndentValidityCreatesTheIndentAndRecordsTheCheck() {
    ValidityResponse response = demandSupplyFlowService.checkIndentValidity(indentRequest(day(2).plusHours(10)));

    assertTrue(response.getIndentCreated());
    assertEquals(1L, count("SELECT COUNT(*) FROM indent_trips WHERE client = 'ACME' AND start_point = 701"
        + " AND end_point = 702 AND indent_type = 'UNFULFILLED'"));
    // One UNFULFILLED indent trip is created, and the check is logged once in
    // validity_test_table_2.
    assertEquals(1L, count("SELECT COUNT(*) FROM validity_test_table_2 WHERE indent_created = 1"));
  }

  @Test
  public void checkIndentValidityRejectsAPastPlacementAndUnknownPlaces() {
    ValidityResponse past = demandSupplyFlowService.checkIndentValidity(indentRequest(day(-1)));
    IndentTripDto unknown = indentRequest(day(2).plusHours(10));
    unknown.setEndPoint(999);
    ValidityResponse unknownPlace = demandSupplyFlowService.checkIndentValidity(unknown);

    assertFalse(past.getIndentCreated());
    // A placement at the start of yesterday is refused with this message, while an unknown end
    // point leaves indentCreated null rather than false. Neither creates a trip, yet both checks
    // are logged.
    assertEquals("PlacementTime cannot be before current time.", past.getError());
    assertNull(unknownPlace.getIndentCreated());
    assertEquals(0L, count("SELECT COUNT(*) FROM indent_trips"));
    assertEquals(2L, count("SELECT COUNT(*) FROM validity_test_table_2"));
  }

  @Test
  public void vehiclePilotIsIndentValidTakesTheMatchedVehicleOfEachTrip() {
    IndentTrip matched = withPlanning(delhiToJaipur(3), 501L);
    IndentTrip unmatched = withPlanning(delhiToJaipur(3), 502L);
    demand(ZONE_A, ZONE_B, day(3), 2.0, 3.0, 0L);
    supply("V1", ZONE_A, day(0));
    supply("V2", ZONE_A, day(0));
    VehiclePlanningOpcDto planning = new VehiclePlanningOpcDto();
    planning.setId(BigInteger.valueOf(501L));
    planning.setVehicleNo("V9");

    List<ValidityDto> result = vehiclePilotWrapperService.isIndentValid("ops",
        Arrays.asList(matched.getIndentTripId(), unmatched.getIndentTripId()),
        Collections.singletonList(new MatchingResponseOpc(planning)), Collections.emptyList());

    // Planning 501 takes V9 from the matching list even though only V1 and V2 are in supply.
    // Planning 502 has no match and is refused as VEHICLE_NOT_AVAILABLE.
    assertEquals(ValidityStatusType.OK, result.get(0).getStatus());
    assertEquals(ValidityStatusType.VEHICLE_NOT_AVAILABLE, result.get(1).getStatus());
    assertFalse(result.get(1).getValid());
    assertEquals(1L, count("SELECT COUNT(*) FROM validity_test_table WHERE indent_trip_id = ?"
        + " AND recommended_vehicle = 'V9'", matched.getIndentTripId()));
  }

  @Test
  public void generateResponseAsksOpcForAVehicleOfEachPlanning() {
    IndentTrip trip = withPlanning(delhiToJaipur(3), 501L);
    demand(ZONE_A, ZONE_B, day(3), 1.0, 2.0, 0L);
    supply("V1", ZONE_A, day(0));
    schedulePlan(801, "10:00:00", false);
    jdbc.update("INSERT INTO vehicle_planning (id, schedule_plan_id, vehicle_type, placement_date, placement_time,"
        + " status, is_active) VALUES (501, 801, '32', ?, '10:00:00', 'CREATED', 1)",
        day(3).toString("yyyy-MM-dd"));

    List<VehiclePilotApolloResponse> responses =
        vehiclePilotWrapperService.generateResponse(Collections.singletonList(trip.getIndentTripId()), "ops");

    // The expected V1 is the only vehicle in zone 1 supply. The planning row belongs to the
    // inactive plan 801 and is placed at 10:00 on day 3, like the trip.
    assertEquals(1, responses.size());
    assertEquals("V1", responses.get(0).getMatchingResponseOpc().getVehiclePlanning().getVehicleNo());
    assertEquals(ValidityStatusType.OK, responses.get(0).getValidityDto().getStatus());
    assertEquals(1L, count("SELECT COUNT(*) FROM validity_test_table WHERE recommended_vehicle = 'V1'"));
  }

  @Test
  public void isIndentValidShortCutsTripsItCannotCheck() {
    IndentTrip noClient = trip(null, 701, 702, day(3));

    // None of these needs demand or supply rows. A null trip, a TRF trip and a trip without a
    // client get their status before any forecast check, and the client-less trip still counts as
    // valid.
    assertEquals(ValidityStatusType.INDENT_TRIP_ID_DOES_NOT_EXIST, valid(null).getStatus());
    assertEquals(ValidityStatusType.TRF_TRIP, valid(trip("TRF", 701, 702, day(3))).getStatus());
    assertEquals(ValidityStatusType.UNKNOWN_CLIENT, valid(noClient).getStatus());
    assertTrue(valid(noClient).getValid());
  }

  @Test
  public void isIndentValidRejectsWithoutForecastOrBeyondItButLetsSameZoneTripsThrough() {
    supply("V1", ZONE_A, day(0));
    supply("V2", ZONE_A, day(0));
    supply("V3", ZONE_A, day(0));
    demand(ZONE_A, ZONE_B, day(3), 1.0, 2.0, 2L);

    // Day 4 has no demand row. Day 3 already has 2 fulfilled against max 2.0, so it is refused
    // although three vehicles are free. 701 to 703 stays inside zone 1 and passes with no zone-1
    // demand row.
    assertEquals(ValidityStatusType.CURRENT_DATA_DOES_NOT_EXIST, valid(delhiToJaipur(4)).getStatus());
    assertEquals(ValidityStatusType.DEMAND_EXCEEDS_FORECAST, valid(delhiToJaipur(3)).getStatus());
    ValidityDto sameZone = valid(trip("ACME", 701, 703, day(3).plusHours(10)));
    assertEquals(ValidityStatusType.SAME_ZONE_TRIP, sameZone.getStatus());
    assertTrue(sameZone.getValid());
  }

  @Test
  public void isIndentValidChecksAccumulationAtTheDestination() {
    demand(ZONE_A, ZONE_B, day(3), 1.0, 2.0, 0L);
    supply("V1", ZONE_A, day(0));
    supply("V2", ZONE_A, day(0));
    for (int i = 0; i < 6; i++) {
      demand(ZONE_B, ZONE_A, day(3 + i), 2.0, 3.0, 0L);
    }
    supply("J1", ZONE_B, day(-1));

    // Origin zone 1 has two vehicles for max 2. Destination zone 2 has six days of outgoing demand
    // of 2.0 each and one vehicle, giving a destination demand of 2 and no excess.
    ValidityDto lessSupplyThanDemand = valid(delhiToJaipur(3));
    for (int i = 2; i <= 20; i++) {
      supply("J" + i, ZONE_B, day(-1));
    }
    // Nineteen more vehicles in zone 2, twenty in all, push the excess above 1, and the same trip
    // is refused.
    ValidityDto moreSupplyThanDemand = valid(delhiToJaipur(3));

    assertEquals(ValidityStatusType.OK, lessSupplyThanDemand.getStatus());
    assertEquals(Long.valueOf(2L), lessSupplyThanDemand.getDestinationDemand());
    assertEquals(Long.valueOf(0L), lessSupplyThanDemand.getDestinationExcessForecast());
    assertEquals(ValidityStatusType.WILL_CREATE_ACCUMULATION, moreSupplyThanDemand.getStatus());
    assertFalse(moreSupplyThanDemand.getValid());
    assertTrue(moreSupplyThanDemand.getDestinationExcessForecast() > 1L);
  }

  @Test
  public void isIndentValidNeedsSupplyLeftAfterTheRecurringTripsOfTheOriginZone() {
    demand(ZONE_A, ZONE_B, day(3), 1.0, 2.0, 0L);
    schedulePlan(801, "00:30:00", true);
    indent(1L, true, "0 30 0 * * ?");
    for (int i = 1; i <= 4; i++) {
      lineHaulTrip(i, 1L, 1L, day(i).plusMinutes(30), "R" + i);
    }
    // Checked before any supply exists. The cron, the active plan and the four recurring trips all
    // place at 00:30 on days 1 to 4, and with no vehicle in zone 1 the check fails; three free
    // vehicles are enough to pass.
    ValidityDto withoutSupply = valid(delhiToJaipur(3));
    supply("V1", ZONE_A, day(0));
    supply("V2", ZONE_A, day(0));
    supply("V3", ZONE_A, day(0));

    ValidityDto withSupply = valid(delhiToJaipur(3));

    assertEquals(ValidityStatusType.SCHEDULED_TRIPS_NOT_FULFILLED, withoutSupply.getStatus());
    assertFalse(withoutSupply.getValid());
    assertEquals(ValidityStatusType.OK, withSupply.getStatus());
  }

  @Test
  public void isIndentValidTakesThePlacementTimeIntoAccount() {
    DateTime inSevenHours = DateTime.now().plusHours(7);
    // The demand day is taken from the placement in IST, since seven hours from now can fall on
    // the next day.
    demand(ZONE_A, ZONE_B, inSevenHours.withZone(IST).withTimeAtStartOfDay(), 1.0, 5.0, 0L);
    demand(ZONE_A, ZONE_B, day(-4), 1.0, 5.0, 0L);
    supply("V1", ZONE_A, day(0));
    supply("V2", ZONE_A, day(0));

    ValidityDto soon = valid(trip("ACME", 701, 702, inSevenHours));
    ValidityDto past = valid(delhiToJaipur(-4));

    assertEquals(ValidityStatusType.OK, soon.getStatus());
    // A placement this close is not entered into the proxy pool, unlike the day-3 trip of
    // isIndentValidAcceptsAnIndentWithinForecast.
    assertFalse(soon.getInProxyPool());
    assertEquals(ValidityStatusType.WILL_CREATE_ACCUMULATION, past.getStatus());
    // A placement four days ago is refused as accumulation without any excess figure.
    assertNull(past.getDestinationExcessForecast());
  }
}

package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.service.vam.VamService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** When a vehicle can reach a warehouse's hub, and where vehicles should move to meet demand. */
public class VehicleTest extends AbstractContextTest {

  @Autowired
  private StationaryVehiclesService stationaryVehiclesService;

  @Autowired
  private RecommendationService recommendationService;

  @Autowired
  private VamService vamService;

  /**
   * Hubs HA (1) and HB (2), 60 km north of HA (two hours at 30 km/h); warehouse 300 at HA, 301
   * without a hub; vehicle MH01 (TYPE_22) reported available at HB.
   */
  private void stationarySetUp() {
    // HB is 0.54 degrees of latitude north of HA, about 60 km.
    jdbc.update("INSERT INTO hub (id, hub_code, latitude, longitude, is_active) VALUES"
        + " (1, 'HA', 19.0, 73.0, 1), (2, 'HB', 19.54, 73.0, 1)");
    jdbc.update("INSERT INTO Client_Ware_House (id, name, code, hub_id, is_active) VALUES"
        + " (300, 'W300', 'C1', 1, 1), (301, 'W301', 'C1', NULL, 1)");
    jdbc.update("INSERT INTO vehicle (vehicle_number, vehicle_type, under_maintenance) VALUES ('MH01', 'TYPE_22', 0)");
    jdbc.update("INSERT INTO vehicle_availability (vehicle_no, available_at, vehicle_type) VALUES ('MH01', 'HB', '22')");
  }

  /** The availability time, checked against now plus the given hours. */
  private void assertAvailableIn(long hours) throws Exception {
    // The service reads the clock itself, so the result is bounded by the time taken before and
    // after the call.
    long before = System.currentTimeMillis();
    DateTime available = stationaryVehiclesService
        .getNearestDateTimeForVehicleAvailabilityForHub(300, VehicleType.TYPE_22, "owner");
    long after = System.currentTimeMillis();
    assertTrue(available.getMillis() >= before + hours * HOUR && available.getMillis() <= after + hours * HOUR);
  }

  @Test
  public void vehicleAtAnotherHubIsAvailableAfterTheDriveAndTwoHours() throws Exception {
    stationarySetUp();
    // Two hours' drive from HB plus two fixed hours.
    assertAvailableIn(2 + 2);
  }

  @Test
  public void vehicleIsCountedAtTheHubWhereItsPositionIs() throws Exception {
    stationarySetUp();
    // its latest position is at HA, the warehouse's own hub
    jdbc.update("INSERT INTO vehicle_position (vehicle_no, latitude, longitude, position_time)"
        + " VALUES ('MH01', 19.0, 73.0, NOW())");
    // The latest position outweighs available_at HB. At the warehouse's own hub only the two fixed
    // hours remain.
    assertAvailableIn(2);
  }

  @Test
  public void allocatedVehicleAtTheWarehouseHubIsNotStanding() throws Exception {
    stationarySetUp();
    jdbc.update("INSERT INTO vehicle (vehicle_number, vehicle_type, under_maintenance) VALUES ('MH02', 'TYPE_22', 0)");
    jdbc.update("INSERT INTO vehicle_availability (vehicle_no, available_at, vehicle_type) VALUES ('MH02', 'HA', '22')");
    // MH02 stands at HA but is allocated, so MH01 at HB is still the one found.
    jdbc.update("INSERT INTO vehicles_allocated (vehicle_no) VALUES ('MH02')");
    assertAvailableIn(2 + 2);
  }

  @Test
  public void noVehicleAnywhereGivesNoTime() throws Exception {
    stationarySetUp();
    jdbc.update("DELETE FROM vehicle_availability");
    // No vehicle anywhere gives null, not an exception.
    assertNull(stationaryVehiclesService.getNearestDateTimeForVehicleAvailabilityForHub(300, VehicleType.TYPE_22, "owner"));
  }

  @Test
  public void unknownOrUnmappedWarehouseIsAnError() {
    stationarySetUp();
    // 999 does not exist and 301 exists without hub_id. Each has its own message.
    for (int cwhId : new int[] {999, 301}) {
      try {
        stationaryVehiclesService.getNearestDateTimeForVehicleAvailabilityForHub(cwhId, VehicleType.TYPE_22, "owner");
        fail();
      } catch (Exception e) {
        assertEquals(cwhId == 999 ? "ClientWarehouse not found" : "ClientWarehouse not mapped to Hub.", e.getMessage());
      }
    }
  }

  /**
   * Zones Z1 and Z2 with hubs of the same names about 100 km apart (under a day's drive); three
   * TYPE_22 vehicles free in Z1 since yesterday; today's Z1 demand is nil and Z2 needs two
   * vehicles on the given day.
   */
  private DateTime recommendationSetUp(int z2DemandDay) {
    // Day keys of the result are midnight IST of each day.
    DateTime today = DateTime.now(IST).withTimeAtStartOfDay();
    jdbc.update("INSERT INTO zone (id, zone_name) VALUES (1, 'Z1'), (2, 'Z2')");
    jdbc.update("INSERT INTO hub (id, hub_code, latitude, longitude, is_active) VALUES"
        + " (11, 'Z1', 19.0, 73.0, 1), (12, 'Z2', 19.9, 73.0, 1)");
    for (int i = 0; i < 3; i++) {
      // 12 hours before midnight, that is, during yesterday.
      jdbc.update("INSERT INTO vehicle_supply (vehicle_number, vehicle_type, zone_id, availability_timestamp,"
          + " is_active) VALUES (?, 'TYPE_22', 1, ?, 1)", "V" + i, today.minusHours(12).getMillis());
    }
    String demand = "INSERT INTO current_demand (demand_timestamp, origin_zone_id, destination_zone_id,"
        + " vehicle_type, demand, demand_fulfilled, scheduled_demand, scheduled_demand_fulfilled,"
        + " business_type, demand_level) VALUES (?, ?, ?, 'TYPE_22', ?, 0, 0, 0, 'ECOM', 'ZONE')";
    jdbc.update(demand, today.getMillis(), 1, 2, 0.0);
    // Demand is read by origin zone: Z2 as origin, needing 2.
    jdbc.update(demand, today.plusDays(z2DemandDay).getMillis(), 2, 1, 2.0);
    return today;
  }

  @Test
  public void recommendsSendingFreeVehiclesToTheZoneThatNeedsThem() {
    DateTime today = recommendationSetUp(1);
    // A horizon of one day, so only today's key appears.
    Map<VehicleType, Map<Long, Map<String, Integer>>> result = recommendationService.recommendTransport(1);
    assertEquals(Collections.singletonMap(today.getMillis(), Collections.singletonMap("Z1-Z2", 2)),
        result.get(VehicleType.TYPE_22));
    // A vehicle type with no moves still gets today's key, with an empty map.
    assertEquals(Collections.singletonMap(today.getMillis(), Collections.emptyMap()),
        result.get(VehicleType.TYPE_32));
  }

  @Test
  public void supplyFreedOnEarlierDaysAddsUpForToday() {
    DateTime today = recommendationSetUp(1);
    // V1 and V2, freed 3 and 4 days ago, still count: supply stays 3 and the move stays 2.
    jdbc.update("UPDATE vehicle_supply SET availability_timestamp = ? WHERE vehicle_number = 'V1'",
        today.minusDays(3).getMillis());
    jdbc.update("UPDATE vehicle_supply SET availability_timestamp = ? WHERE vehicle_number = 'V2'",
        today.minusDays(4).getMillis());
    assertEquals(Collections.singletonMap("Z1-Z2", 2),
        recommendationService.recommendTransport(1).get(VehicleType.TYPE_22).get(today.getMillis()));
  }

  @Test
  public void vehiclesSentToMeetADemandArriveOnceAtItsDestination() {
    DateTime today = recommendationSetUp(1);
    jdbc.update("DELETE FROM current_demand");
    String demand = "INSERT INTO current_demand (demand_timestamp, origin_zone_id, destination_zone_id,"
        + " vehicle_type, demand, demand_fulfilled, scheduled_demand, scheduled_demand_fulfilled,"
        + " business_type, demand_level) VALUES (?, 1, 2, 'TYPE_22', ?, 0, ?, 0, 'ECOM', 'ZONE')";
    // today the three vehicles of Z1 meet 3 of the 2 planned and 2 ad hoc vehicles to Z2
    jdbc.update(demand, today.getMillis(), 2.0, 2);
    jdbc.update(demand, today.plusDays(3).getMillis(), 5.0, 0);
    // they reach Z2, which has no vehicles or demand rows of its own, on day 2 and go back to Z1's demand of day 3
    assertEquals(Collections.singletonMap("Z2-Z1", 3), recommendationService.recommendTransport(3)
        .get(VehicleType.TYPE_22).get(today.plusDays(2).getMillis()));
  }

  @Test
  public void unknownHopCountsAsTwoDaysAndNoDaysGiveNothing() {
    // Z2's demand falls on day 2. With the two-day fallback the vehicles still have to leave
    // today.
    DateTime today = recommendationSetUp(2);
    // the hop to Z2 cannot be had (its hub has no location): the fallback says two days
    jdbc.update("UPDATE hub SET latitude = NULL WHERE id = 12");
    assertEquals(Collections.singletonMap("Z1-Z2", 2),
        recommendationService.recommendTransport(1).get(VehicleType.TYPE_22).get(today.getMillis()));
    // Zero or null days give an empty map.
    assertTrue(recommendationService.recommendTransport(0).isEmpty());
    assertTrue(recommendationService.recommendTransport(null).isEmpty());
  }

  @Test
  public void vamPadsShortSupplyWithDummyOriginAndPrefersCheapCells() {
    Map<String, Integer> demand = new HashMap<>();
    demand.put("X", 2);
    demand.put("Y", 2);
    Map<String, Double> cost = new HashMap<>();
    cost.put("A-X", 5.0);
    cost.put("A-Y", 1.0);
    Map<String, Integer> expected = new HashMap<>();
    expected.put("A-Y", 2);
    expected.put("A-X", 1);
    expected.put("dummy-X", 1);
    // Demand 4 against supply 3, so a dummy origin covers the missing 1. A-Y at cost 1.0 is filled
    // first with 2, and the one vehicle left at A goes to X.
    assertEquals(expected, vamService.runVamMethod(demand, Collections.singletonMap("A", 3), cost));
  }
}

/*
 * Integration tests of the demand-supply service. They cover building current_demand rows from
 * weekly Demand forecasts, summing forecasts by origin zone and weekday, replacing forecasts from
 * an uploaded sheet, and averaging uploaded yields. They also cover carrying excess supply over
 * days and the per-day vehicle supply view. The helpers here build ACME forecasts for T32 between
 * ZONE_A and ZONE_B, save them through the repository, and read back the ZONE-level current demand
 * of a day. The expected numbers follow from the rows each test sets up.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.model.Client;
import com.dortavik.indentservice.common.dto.IndentForecastWbEntry;
import com.dortavik.indentservice.common.dto.VehicleSupplyDto;
import com.dortavik.indentservice.common.dto.YieldWbEntry;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.model.CurrentDemand;
import com.dortavik.indentservice.common.model.Demand;
import com.dortavik.indentservice.common.model.Yield;
import com.dortavik.indentservice.common.model.Zone;
import com.dortavik.indentservice.common.repository.DemandRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DemandSupplyDemandTest extends DemandSupplyFixture {

  @Autowired
  private DemandRepository demandRepository;

  /** A weekly ACME forecast from zone 1 (hub 71) to zone 2 (hub 72) for type 32. */
  private Demand forecast(BusinessType businessType, DemandLevel level, long dayOfWeek, Double demand) {
    // No id is set, so each save inserts a new forecast row.
    return Demand.builder().client("ACME").originZoneId(ZONE_A).destinationZoneId(ZONE_B).originHubId(71L)
        .destinationHubId(72L).vehicleType(T32).dayOfWeek(dayOfWeek).demand(demand).demandLevel(level)
        .businessType(businessType).build();
  }

  private void saveForecast(BusinessType businessType, DemandLevel level, long dayOfWeek, double demand) {
    demandRepository.save(forecast(businessType, level, dayOfWeek, demand));
  }

  /** A forecast sheet row giving {@code d} vehicles on the d-th weekday (Monday = 1). */
  private IndentForecastWbEntry sheetRow(String businessType, String origin, String destination) {
    return new IndentForecastWbEntry("ACME", "TYPE_32", businessType, origin, destination,
        "1", "2", "3", "4", "5", "6", "7");
  }

  private CurrentDemand zoneDemandOn(DateTime day) {
    // Business type is not part of this lookup, only timestamp, zones, vehicle type and level.
    return currentDemandRepository.findByDemandTimestampAndOriginZoneIdAndDestinationZoneIdAndVehicleTypeAndDemandLevel(
        day, ZONE_A, ZONE_B, T32, DemandLevel.ZONE);
  }

  @Test
  public void createCurrentDemandForADaySumsTheWeekdayForecastAndTheSchedulePlans() {
    // Forecasts are keyed by the weekday of day(2) so that they apply to that day.
    long weekday = day(2).getDayOfWeek();
    saveForecast(BusinessType.ECOM, DemandLevel.ZONE, weekday, 4.0);
    saveForecast(BusinessType.ECOM, DemandLevel.ZONE, weekday, 1.0);
    saveForecast(BusinessType.GREEN, DemandLevel.ZONE, weekday, 9.0);
    // weekday % 7 + 1 is the following weekday, with 7 wrapping to 1, so this 8.0 belongs to
    // another day and must not be counted.
    saveForecast(BusinessType.ECOM, DemandLevel.ZONE, weekday % 7 + 1, 8.0);
    schedulePlan(801, "10:00:00", true);

    // The call is made at 15:00, yet the row is found under day(2) itself, so the time of day is
    // dropped.
    List<CurrentDemand> created =
        demandSupplyService.createCurrentDemand(day(2).plusHours(15), DemandLevel.ZONE, BusinessType.ECOM);

    assertEquals(1, created.size());
    CurrentDemand stored = zoneDemandOn(day(2));
    // 4.0 + 1.0 come from the ECOM forecasts; GREEN's 9.0 is filtered out by business type.
    assertEquals(Double.valueOf(5.0), stored.getDemand());
    assertEquals(Double.valueOf(7.0), stored.getMaxDemand());
    // The schedule plan adds one scheduled vehicle, and nothing is fulfilled yet.
    assertEquals(Long.valueOf(1L), stored.getScheduledDemand());
    assertEquals(Long.valueOf(0L), stored.getDemandFulfilled());
  }

  @Test
  public void createCurrentDemandAtPitstopLevelGroupsTheForecastByHub() {
    long weekday = day(2).getDayOfWeek();
    saveForecast(BusinessType.ECOM, DemandLevel.PITSTOP, weekday, 2.0);
    saveForecast(BusinessType.ECOM, DemandLevel.PITSTOP, weekday, 2.0);
    schedulePlan(801, "10:00:00", true);

    demandSupplyService.createCurrentDemand(day(2), DemandLevel.PITSTOP, BusinessType.ECOM);

    // Two PITSTOP forecasts for hub 71 to hub 72 merge into one row with demand 4, and
    // scheduled_demand stays 0 despite the plan.
    assertEquals(1L, count("SELECT COUNT(*) FROM current_demand"));
    assertEquals(1L, count("SELECT COUNT(*) FROM current_demand WHERE demand_level = 'PITSTOP'"
        + " AND origin_hub_id = 71 AND destination_hub_id = 72 AND demand = 4 AND max_demand = 6"
        + " AND scheduled_demand = 0 AND demand_timestamp = ?", day(2).getMillis()));
  }

  @Test
  public void createCurrentDemandForTheComingDaysFillsOnlyTheMissingDays() {
    // Every weekday gets 2.0, so any day that is created shows that value.
    for (long weekday = 1; weekday <= 7; weekday++) {
      saveForecast(BusinessType.ECOM, DemandLevel.ZONE, weekday, 2.0);
    }
    demand(ZONE_A, ZONE_B, day(0), 9.0, 12.0, 3L);

    // With 1, the assertions expect days -1 through 1. Day 0's existing 9.0 row is kept, and only
    // the other two days are created.
    demandSupplyService.createCurrentDemand(1, DemandLevel.ZONE);

    assertEquals(3L, count("SELECT COUNT(*) FROM current_demand"));
    assertEquals(Double.valueOf(2.0), zoneDemandOn(day(-1)).getDemand());
    assertEquals(Double.valueOf(9.0), zoneDemandOn(day(0)).getDemand());
    assertEquals(Double.valueOf(2.0), zoneDemandOn(day(1)).getDemand());
  }

  @Test
  public void createCurrentDemandForTheComingDaysLooksForRowsOfTheRequestedLevel() {
    for (long weekday = 1; weekday <= 7; weekday++) {
      saveForecast(BusinessType.ECOM, DemandLevel.PITSTOP, weekday, 2.0);
    }
    for (int d = -1; d <= 1; d++) {
      demand(ZONE_A, ZONE_B, day(d), 9.0, 12.0, 3L);
    }

    // Existing ZONE rows on all three days do not stop PITSTOP rows from being made, so presence
    // is checked per level.
    demandSupplyService.createCurrentDemand(1, DemandLevel.PITSTOP);

    assertEquals(3L, count("SELECT COUNT(*) FROM current_demand WHERE demand_level = 'PITSTOP'"));
  }

  @Test
  public void generateDemandSumsTheForecastPerOriginZoneAndWeekday() {
    Demand other = forecast(BusinessType.ECOM, DemandLevel.ZONE, 1L, 4.0);
    other.setOriginZoneId(ZONE_B);

    // Keys are the origin zone first, then the weekday.
    Map<Long, Map<Long, Double>> result = demandSupplyService.generateDemand(Arrays.asList(
        forecast(BusinessType.ECOM, DemandLevel.ZONE, 1L, 1.5), forecast(BusinessType.GREEN, DemandLevel.ZONE, 1L, 2.0),
        forecast(BusinessType.ECOM, DemandLevel.ZONE, 2L, 3.0), forecast(BusinessType.ECOM, DemandLevel.ZONE, 2L, null),
        other));

    // ECOM 1.5 and GREEN 2.0 add up, so business type is not split here.
    assertEquals(Double.valueOf(3.5), result.get(ZONE_A).get(1L));
    // The null forecast is skipped, which leaves 3.0.
    assertEquals(Double.valueOf(3.0), result.get(ZONE_A).get(2L));
    assertEquals(Double.valueOf(4.0), result.get(ZONE_B).get(1L));
    assertEquals(2, result.size());
  }

  @Test
  public void uploadDemandSheetReplacesTheForecastAndRefreshesTheComingDays() {
    saveForecast(BusinessType.ECOM, DemandLevel.ZONE, 1L, 50.0);
    saveForecast(BusinessType.GREEN, DemandLevel.ZONE, 1L, 50.0);
    demand(ZONE_A, ZONE_B, day(0), 50.0, 65.0, 2L);

    List<Demand> uploaded = demandSupplyService.uploadDemandSheet(Arrays.asList(sheetRow("ECOM", "ZA", "ZB"),
        sheetRow("NOT_A_BUSINESS", "ZA", "ZB"), sheetRow("ECOM", "ZA", "NOWHERE")));

    // The unknown business type and the unknown zone NOWHERE each drop their row, which leaves one
    // row's seven weekdays.
    assertEquals(7, uploaded.size());
    assertEquals(7L, count("SELECT COUNT(*) FROM demand WHERE business_type = 'ECOM' AND demand = day_of_week"
        + " AND origin_zone_id = 1 AND destination_zone_id = 2 AND origin_hub_id = 71 AND destination_hub_id = 72"));
    // Only ECOM forecasts are replaced; the GREEN row survives.
    assertEquals(1L, count("SELECT COUNT(*) FROM demand WHERE business_type = 'GREEN'"));
    assertEquals(10L, count("SELECT COUNT(*) FROM current_demand"));
    CurrentDemand today = zoneDemandOn(day(0));
    // Today's row takes the new forecast, which is the weekday number, while its fulfilled count
    // of 2 is kept.
    assertEquals(Double.valueOf(day(0).getDayOfWeek()), today.getDemand());
    assertEquals(Long.valueOf(2L), today.getDemandFulfilled());
  }

  @Test
  public void uploadYieldSheetAveragesTheYieldPerZonePair() {
    List<Yield> result = demandSupplyService.uploadYieldSheet(Arrays.asList(
        new YieldWbEntry("ACME", "32", "ZA-ZB", "10"), new YieldWbEntry("ACME", "32", "ZA-X-ZB", "20"),
        new YieldWbEntry("ACME", "32", "ZB-ZA", "8.5"), new YieldWbEntry("ACME", "32", "ZA-NOWHERE", "30"),
        new YieldWbEntry("ACME", "32", "ZB-ZA", "")));

    // ZA-NOWHERE has an unknown zone and the blank ZB-ZA yield is ignored, which leaves two pairs,
    // with ZB-ZA at 8.5.
    assertEquals(2, result.size());
    assertEquals(1L, count("SELECT COUNT(*) FROM zone_to_zone_yield WHERE origin_zone_id = 1"
        + " AND destination_zone_id = 2 AND yield_per_km = 15 AND vehicle_type = 'TYPE_32'"));
    assertEquals(1L, count("SELECT COUNT(*) FROM zone_to_zone_yield WHERE origin_zone_id = 2"
        + " AND destination_zone_id = 1 AND yield_per_km = 8.5"));
  }

  @Test
  public void getExcessForZoneCarriesUnusedSupplyOfTheBusinessFromDayToDay() {
    for (int i = 0; i <= 2; i++) {
      demand(ZONE_B, ZONE_A, day(i), 1.0, 2.0, 0L);
    }
    supply("J1", ZONE_B, day(-1));
    supply("J2", ZONE_B, day(-1));
    supply("J3", ZONE_B, day(-1));
    supply("J4", ZONE_B, day(1).plusHours(5));
    supply("L1", ZONE_B, day(-1));
    // L1 is moved to client LEAF, which the clients map gives owner 2.
    jdbc.update("UPDATE vehicle_supply SET client_code = 'LEAF' WHERE vehicle_number = 'L1'");
    Map<String, Client> clients = Collections.singletonMap("LEAF", Client.builder().code("LEAF").businessOwnerId(2).build());

    Long excess = demandSupplyService.getExcessForZone(Zone.builder().id(ZONE_B).build(), day(2), T32, day(0),
        BusinessType.ECOM, clients);

    // The expected 1 leaves L1 out. The three J vehicles from day -1, less one vehicle of demand
    // on each of days 0, 1 and 2, give 0, and J4 adds 1.
    assertEquals(Long.valueOf(1L), excess);
  }

  @Test
  public void getExcessForZoneIsNeverNegativeAndUnknownBeforeTheReferenceDay() {
    demand(ZONE_A, ZONE_B, day(0), 3.0, 4.0, 0L);
    supply("V1", ZONE_A, day(-1));
    Zone zone = Zone.builder().id(ZONE_A).build();

    // Three vehicles of demand against one vehicle would go negative, so 0 is returned instead.
    assertEquals(Long.valueOf(0L),
        demandSupplyService.getExcessForZone(zone, day(0), T32, day(0), BusinessType.ECOM, Collections.emptyMap()));
    // A day before the reference day gives null.
    assertNull(demandSupplyService.getExcessForZone(zone, day(-1), T32, day(0), BusinessType.ECOM,
        Collections.emptyMap()));
  }

  @Test
  public void vehicleSupplyMapCountsVehiclesFreeBeforeAndOnTheDayAgainstItsDemand() {
    supply("V1", ZONE_A, day(-1).plusHours(10));
    supply("V2", ZONE_A, day(0).plusHours(10));
    supply("V3", ZONE_A, day(2).plusHours(1));
    supply("J1", ZONE_B, day(-1));
    demand(ZONE_A, ZONE_B, day(1), 2.0, 3.0, 1L);

    // A date at 03:00 still reports under day(1).
    List<VehicleSupplyDto> result = demandSupplyService.vehicleSupplyMap(ZONE_A, day(1).plusHours(3), T32);

    // With a date given, only that day is returned. J1, in another zone, and V3, freed after the
    // day, are not counted.
    assertEquals(1, result.size());
    VehicleSupplyDto dto = result.get(0);
    assertEquals(day(1), dto.getDate());
    // V1 and V2 were freed before day(1), which gives 2. The daily count of 1 matches V2 alone,
    // freed at 10:00 on the day before.
    assertEquals(Long.valueOf(2L), dto.getTotalAvailable());
    assertEquals(Long.valueOf(1L), dto.getDailyAvailable());
    // The demand, maximum and fulfilled figures match day(1)'s current demand row.
    assertEquals(Double.valueOf(2.0), dto.getDemand());
    assertEquals(Double.valueOf(3.0), dto.getMaxDemand());
    assertEquals(Long.valueOf(1L), dto.getDemandFulfilled());
  }

  @Test
  public void vehicleSupplyMapWithoutADateCoversTheComingWeek() {
    supply("V1", ZONE_A, day(0).plusHours(10));

    // With no date, seven days are returned, from day(0) through day(6).
    List<VehicleSupplyDto> week = demandSupplyService.vehicleSupplyMap(ZONE_A, null, null);

    assertEquals(7, week.size());
    assertEquals(day(6), week.get(6).getDate());
    // V1, freed at 10:00 on day(0), is not available on day(0) itself. It counts as daily
    // availability on day(1) and stays in the total through day(6).
    assertEquals(Long.valueOf(0L), week.get(0).getTotalAvailable());
    assertEquals(Long.valueOf(1L), week.get(1).getDailyAvailable());
    assertEquals(Long.valueOf(1L), week.get(6).getTotalAvailable());
    // A null zone gives an empty list.
    assertTrue(demandSupplyService.vehicleSupplyMap(null, day(1), T32).isEmpty());
  }
}

/*
 * Exercises IndentTripService, and the charge lookup of CmsService, against a database seeded in
 * seedMasterData and read and written through the jdbc template inherited from
 * AbstractContextTest. Most tests create indents through the service with the indent() helper.
 * They then push rows into a wanted state with plain SQL, such as a placed vehicle, a deactivated
 * planning or a missing planning, and check both the returned DTOs and the table contents. The
 * helpers build DTOs whose ids match the seed. assertRejected and assertUpdateRejected expect a
 * ValidationException whose message contains a given fragment.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.Route;
import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.dto.IndentPlanningIdPairDto;
import com.dortavik.indentservice.common.dto.IndentPlanningTripsDto;
import com.dortavik.indentservice.common.dto.IndentPlanningTripsTinyDto;
import com.dortavik.indentservice.common.dto.IndentTemplateDto;
import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.dto.LoadingUnloadingDataDTO;
import com.dortavik.indentservice.common.dto.LoadingUnloadingPaymentDto;
import com.dortavik.indentservice.common.dto.SuggestedRoutesDto;
import com.dortavik.indentservice.common.dto.UnplannedTripsDto;
import com.dortavik.indentservice.common.dto.opcDeleteDto.IndentTripRejectionDTO;
import com.dortavik.indentservice.common.enums.IndentType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.PaymentMode;
import com.dortavik.indentservice.common.enums.PaymentType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.ServiceType;
import com.dortavik.indentservice.common.enums.Status;
import com.dortavik.indentservice.common.exceptions.ValidationException;
import com.dortavik.indentservice.common.model.MarketLoadInfo;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The methods of {@link IndentTripService}, with OPC and the ETA engine answered by the stand-in. */
public class IndentTripServiceTest extends AbstractContextTest {

  /**
   * Raiser of every indent built by indent() and change(); tests look it up in audit rows and zone
   * mappings.
   */
  private static final String RAISER = "raiser@acme.example";
  private static final String PLANNER = "planner@logistics.example";

  @Autowired
  private IndentTripService service;

  @Autowired
  private CmsService cmsService;

  @Autowired
  private MarketLoadInfoService marketLoadInfoService;

  private final DateTime placement = DateTime.now(IST).plusDays(2).withTime(10, 0, 0, 0);

  /**
   * Client ACME (dry) and FROST (cold), warehouses 11 Delhi, 12 Jaipur, 13 Mumbai on hubs DEL,
   * JAI, BOM; routes 5 DEL-BOM and 6 DEL-JAI-BOM; ACME's client routes 7 (direct, TAT 28 h for a
   * 32 ft truck) and 8 (through Jaipur).
   */
  @Before
  public void seedMasterData() {
    jdbc.update("INSERT INTO client (id, code, client_type, display_client_code)"
        + " VALUES (1, 'ACME', 'DRY', 'Acme Foods'), (2, 'FROST', 'COLD', 'Frost')");
    jdbc.update("INSERT INTO commodity (id, commodity) VALUES (1, 'Rice')");
    jdbc.update("INSERT INTO hub (id, hub_code, is_active) VALUES (1, 'DEL', 1), (2, 'JAI', 1), (3, 'BOM', 1)");
    jdbc.update("INSERT INTO Client_Ware_House (id, name, remarks, hub_id, is_active) VALUES"
        + " (11, 'Delhi DC', 'Okhla', 1, 1), (12, 'Jaipur DC', 'Sitapura', 2, 1), (13, 'Mumbai DC', 'Bhiwandi', 3, 1)");
    jdbc.update("INSERT INTO route (id, route_name, tat, is_active) VALUES (5, 'DEL-BOM', 30, 1), (6, 'DEL-JAI-BOM', 36, 1)");
    jdbc.update("INSERT INTO client_route (id, client_id, route_id, client_route_name, start_point_id,"
        + " end_point_id, is_active, auto_created) VALUES (7, 1, 5, 'ACME DEL-BOM', 11, 13, 1, 1),"
        + " (8, 1, 6, 'ACME DEL-JAI-BOM', 11, 13, 1, 1)");
    jdbc.update("INSERT INTO client_route_touch_point_detail (id, client_route_id, cwh_id, sequence)"
        + " VALUES (1, 7, 11, 1), (2, 7, 13, 2), (3, 8, 11, 1), (4, 8, 12, 2), (5, 8, 13, 3)");
    // Only client route 7 with a 32 ft truck has a detail TAT (28); other combinations are
    // expected to take the route's TAT, 30 for route 5 and 36 for route 6.
    jdbc.update("INSERT INTO client_route_detail (id, client_id, client_route_id, client_trip_type, vehicle_type, tat)"
        + " VALUES (1, 1, 7, 'ADHOC_ONE_WAY', 'TYPE_32', 28)");
  }

  // ---------------------------------------------------------------- service methods

  @Test
  public void createIndentTripPlansEachDayOfARegularRequest() throws Exception {
    // The emptied vehicle_planning table numbers the first planning 1: its line-haul trip is 77.
    jdbc.update("INSERT INTO line_haul_trip_vehicle_planning_relation (vehicle_planning_id, line_haul_trip_id) VALUES (1, 77)");
    // Client route 8 runs on route 6 through Jaipur warehouse 12.
    IndentTripDto dto = indent(8, 6, 12);
    dto.setRequestType(RequestType.REGULAR);
    // Two days to continue must yield two plannings: the placement date and the day after.
    dto.setNumberOfDaysToContinue(2);
    dto.setLoadingUnloadingDataDTOList(charges(500, 700));
    dto.setMarketLoadInfo(marketLoadInfo());
    dto.setContractRouteCode("CRC-9");

    List<BigInteger> planningIds = service.createIndentTrip(dto, false);

    assertEquals(2, planningIds.size());
    assertEquals(Arrays.asList(placement.toLocalDate().toString(), placement.plusDays(1).toLocalDate().toString()),
        jdbc.queryForList("SELECT CAST(placement_date AS CHAR) FROM vehicle_planning ORDER BY id", String.class));
    // TAT 36 comes from route 6, because client route 8 has no client_route_detail row.
    assertEquals(Arrays.asList("8 36 1", "8 36 1"), jdbc.queryForList(
        "SELECT CONCAT_WS(' ', client_route_id, tat, is_active + 0) FROM vehicle_planning", String.class));
    List<Map<String, Object>> trips = jdbc.queryForList(
        "SELECT indent_trip_id, vehicle_planning_id, status, tat, loading_charges, unloading_charges"
            + " FROM indent_trips ORDER BY indent_trip_id");
    assertEquals(2, trips.size());
    for (int day = 0; day < 2; day++) {
      Map<String, Object> trip = trips.get(day);
      assertEquals(planningIds.get(day).longValue(), ((Number) trip.get("vehicle_planning_id")).longValue());
      // Each day's trip carries the same status, route TAT and the 500/700 charges from the
      // request.
      assertEquals("REQUESTED 36 500.0 700.0", trip.get("status") + " " + trip.get("tat") + " "
          + trip.get("loading_charges") + " " + trip.get("unloading_charges"));
      // The market load info of each trip points back to that trip's own planning.
      assertEquals(planningIds.get(day).longValue(), jdbc.queryForObject(
          "SELECT planning_id FROM market_load_info WHERE indent_trip_id = ?", Long.class, trip.get("indent_trip_id")).longValue());
      // no other charges stored: the amount to collect is the trip amount less the advance
      assertEquals(40000.0, marketLoadInfoService.getByIndentTripId(
          new BigInteger(trip.get("indent_trip_id").toString())).netAmountTobeCollected(), 0);
    }
    // One touch-point row per day, each storing 12.
    assertEquals(Arrays.asList(12, 12), jdbc.queryForList("SELECT hub_id FROM indent_trip_touch_points", Integer.class));
    // Two charges per trip times two trips gives 4 active rows.
    assertEquals(4, count("loading_unloading_charges WHERE is_active = 1"));
    // One manual audit row per created trip, stamped with the raiser.
    assertEquals(2, count("indent_trips_manual_audit WHERE last_updated_by = '" + RAISER + "'"));
    assertEquals("77 CRC-9", jdbc.queryForObject("SELECT CONCAT_WS(' ', lht_id, cms_route_code) FROM lht_cms_relation", String.class));
  }

  @Test
  public void createIndentTripAndOverrideLoadingUnloadingChargesChecksChargesWithOpc() throws Exception {
    IndentTripDto dto = indent(7, 5);
    dto.setLoadingUnloadingDataDTOList(charges(500, 700));
    dto.setOverrideLoadingUnloadingData(true);
    // The no-entry override and its reason are stored against the created plannings.
    dto.setNoEntryOverridden(true);
    dto.setNoEntryOverrideReason("Night entry permit");

    List<BigInteger> planningIds = service.createIndentTripAndOverrideLoadingUnloadingCharges(dto, false);

    assertEquals(1, planningIds.size());
    assertEquals(Integer.valueOf(28), jdbc.queryForObject("SELECT tat FROM indent_trips", Integer.class));
    // The two charges are stored against client route 7.
    assertEquals(2, count("loading_unloading_charges WHERE client_route_id = 7"));
    // The CSV column holds the planning ids; with one planning it is just that id.
    assertEquals(planningIds.get(0).toString() + " Night entry permit", jdbc.queryForObject(
        "SELECT CONCAT_WS(' ', vehicle_planning_id_csv, no_entry_override_reason) FROM indent_no_entry_override", String.class));
  }

  @Test
  public void updateIndentTripWithAnotherVehicleTypeReplansTheTrip() throws Exception {
    IndentTripDto dto = indent(7, 5);
    dto.setLoadingUnloadingDataDTOList(charges(500, 700));
    BigInteger planningId = create(dto);
    // A vehicle is assigned first, so the test can show that changing the vehicle type clears it.
    jdbc.update("UPDATE vehicle_planning SET vehicle_no = 'HR55A1234' WHERE id = ?", planningId);

    // Only the vehicle type changes to TYPE_22; instructions stay null.
    service.updateIndentTrip(change(VehicleType.TYPE_22, null));

    // The vehicle number is cleared and the TAT is now 30 from route 5, since the detail TAT of 28
    // exists only for TYPE_32.
    assertEquals("none 22 30", jdbc.queryForObject(
        "SELECT CONCAT_WS(' ', COALESCE(vehicle_no, 'none'), vehicle_type, tat) FROM vehicle_planning", String.class));
    assertEquals("22 TYPE_22 30", jdbc.queryForObject(
        "SELECT CONCAT_WS(' ', vehicle_type, act_vehicle_type, turn_around_time) FROM schedule_plan", String.class));
    assertEquals("TYPE_22", jdbc.queryForObject("SELECT vehicle_type FROM indent_trips", String.class));
    assertEquals("vehicleType changed from TYPE_32 to TYPE_22", jdbc.queryForObject("SELECT change_log FROM indent_trips_audit", String.class));
    // The manual audit gets one row on create and one on update, in that order.
    assertEquals(Arrays.asList("TYPE_32", "TYPE_22"),
        jdbc.queryForList("SELECT vehicle_type FROM indent_trips_manual_audit ORDER BY id", String.class));
    // the update brought no charges: the stored ones stay
    assertEquals(2, count("loading_unloading_charges WHERE is_active = 1"));
  }

  @Test
  public void updateIndentTripAndOverrideLoadingUnloadingChargesReplacesChargesOfAPlacedTrip() throws Exception {
    IndentTripDto dto = indent(7, 5);
    dto.setLoadingUnloadingDataDTOList(charges(500, 700));
    // The placed vehicle has the trip's own type and no other planning, so this update passes the
    // vehicle checks that fail in updateOfAPlacedTripReportsTheOpcErrorCode.
    placeVehicle(create(dto), "TYPE_32");
    IndentTripDto update = change(null, "Gate 3");
    update.setLoadingUnloadingDataDTOList(charges(300, 400));
    update.setOverrideLoadingUnloadingData(true);

    service.updateIndentTripAndOverrideLoadingUnloadingCharges(update);

    assertEquals("Gate 3", jdbc.queryForObject("SELECT other_instructions FROM indent_trips", String.class));
    assertEquals("instructions changed from null to Gate 3", jdbc.queryForObject("SELECT change_log FROM indent_trips_audit", String.class));
    // The new 300 and 400 charges are the active ones, and the old 500 and 700 pairs are the two
    // inactive rows counted below.
    assertEquals(Arrays.asList(300.0, 400.0), jdbc.queryForList(
        "SELECT charge FROM loading_unloading_charges WHERE is_active = 1 ORDER BY id", Double.class));
    assertEquals(2, count("loading_unloading_charges WHERE is_active = 0"));
  }

  @Test
  public void deleteIndentDeactivatesThePlanning() throws Exception {
    BigInteger planningId = create(indent(7, 5));

    // The rejection lists the single planning; the planner passed here is recorded as the updater.
    assertEquals("SUCCESS", service.deleteIndent(rejection(planningId), PLANNER));

    assertEquals("0 " + PLANNER, jdbc.queryForObject("SELECT CONCAT_WS(' ', is_active + 0, updated_by) FROM vehicle_planning", String.class));
    // Deleting also deactivates the schedule plan row of that planning.
    assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT is_active FROM schedule_plan", Integer.class));
  }

  @Test
  public void getByVehiclePlanningIdReadsTheIndentWithItsCharges() throws Exception {
    IndentTripDto dto = indent(7, 5);
    dto.setLoadingUnloadingDataDTOList(charges(500, 700));
    BigInteger planningId = create(dto);

    IndentTripDto read = service.getByVehiclePlanningId(planningId);

    assertEquals(Integer.valueOf(7), read.getClientRouteId());
    // The placement time reads back exact to the millisecond.
    assertEquals(placement.getMillis(), read.getPlacementTime().getMillis());
    assertEquals(Arrays.asList(500.0, 700.0), read.getLoadingUnloadingChargesList().stream()
        .map(c -> c.getCharge()).sorted().collect(Collectors.toList()));
  }

  @Test
  public void getByLineHaulTripIdReadsTheIndent() throws Exception {
    BigInteger planningId = create(indent(7, 5));
    // Sets a line-haul trip id on the only indent, so getByLineHaulTripId has a row to find.
    jdbc.update("UPDATE indent_trips SET line_haul_trip_id = 901");

    IndentTripDto read = service.getByLineHaulTripId(901L);

    assertEquals(planningId, jdbc.queryForObject("SELECT vehicle_planning_id FROM indent_trips WHERE indent_trip_id = ?",
        BigInteger.class, read.getIndentTripId()));
    assertEquals(Status.REQUESTED, read.getStatus());
  }

  @Test
  public void getByVehiclePlanningIdsPairsPlanningsWithIndents() throws Exception {
    BigInteger first = create(indent(7, 5));
    // A second indent with its own planning, which must not appear in the result.
    create(indent(7, 5));

    List<IndentPlanningIdPairDto> pairs = service.getByVehiclePlanningIds(Arrays.asList(first));

    assertEquals(1, pairs.size());
    assertEquals(jdbc.queryForObject("SELECT indent_trip_id FROM indent_trips WHERE vehicle_planning_id = ?",
        BigInteger.class, first), pairs.get(0).getIndentTripId());
  }

  @Test
  public void getUnplannedTripsListsIndentPlanningsWithSuggestedRoutes() throws Exception {
    BigInteger planningId = create(indent(7, 5));
    // Links route 6 as a suggested route of every indent trip, here the only one.
    jdbc.update("INSERT INTO indent_trip_suggested_routes (route_id, indent_trip_id) SELECT 6, indent_trip_id FROM indent_trips");

    List<UnplannedTripsDto> unplanned = service.getUnplannedTrips();

    assertEquals(1, unplanned.size());
    assertEquals(planningId, unplanned.get(0).getVehiclePlanning().getId());
    assertEquals(Integer.valueOf(11), unplanned.get(0).getIndentTripDto().getStartPoint());
    assertEquals("DEL-JAI-BOM", unplanned.get(0).getSuggestedRoutesList().get(0).getRouteName());
  }

  @Test
  public void getIndentsForUserShowsTheIndentsOfTheUsersZone() throws Exception {
    // The planner and the raiser share zone NORTH; the outsider raiser below has no mapping.
    jdbc.update("INSERT INTO indent_user_map (zone_id, user_email_id) VALUES ('NORTH', ?), ('NORTH', ?)", PLANNER, RAISER);
    create(indent(7, 5));
    BigInteger rejected = create(indent(7, 5));
    // A deactivated planning must make its indent read as DENIED.
    jdbc.update("UPDATE vehicle_planning SET is_active = 0 WHERE id = ?", rejected);
    IndentTripDto outsider = indent(7, 5);
    outsider.setRaisedBy("outsider@acme.example");
    create(outsider);

    List<IndentPlanningTripsDto> indents = service.getIndentsForUser(PLANNER, 1);

    // One active and one deactivated indent; the outsider's indent is left out.
    assertEquals(2, indents.size());
    for (IndentPlanningTripsDto indent : indents) {
      assertEquals("Delhi DC Mumbai DC DEL-BOM Rice", indent.getStartPoint() + " " + indent.getEndPoint() + " "
          + indent.getRouteName() + " " + indent.getIndentTripDto().getCommodityName());
      assertEquals(rejected.equals(indent.getVehiclePlanning().getId()) ? Status.DENIED : Status.REQUESTED,
          indent.getIndentTripDto().getStatus());
    }
  }

  @Test
  public void getIndentsForUserShowsIndentsThatHaveNoPlanning() throws Exception {
    jdbc.update("INSERT INTO indent_user_map (zone_id, user_email_id) VALUES ('NORTH', ?)", RAISER);
    create(indent(7, 5));
    // Detaching the planning and marking the indent unfulfilled models an indent that never got a
    // planning; it must still be listed, with a null planning.
    jdbc.update("UPDATE indent_trips SET vehicle_planning_id = NULL, indent_type = 'UNFULFILLED'");

    List<IndentPlanningTripsDto> indents = service.getIndentsForUser(RAISER, 1);

    assertEquals(1, indents.size());
    assertNull(indents.get(0).getVehiclePlanning());
  }

  @Test
  public void getIndentsForUserV2ShowsEveryIndentToAPlannerOfAllZones() throws Exception {
    // The planner is in zone ALL and the raiser in SOUTH, so the planner must still see the
    // raiser's indent.
    jdbc.update("INSERT INTO indent_user_map (zone_id, user_email_id) VALUES ('ALL', ?), ('SOUTH', ?)", PLANNER, RAISER);
    BigInteger planningId = create(indent(8, 6, 12));

    List<IndentPlanningTripsTinyDto> indents = service.getIndentsForUserV2(PLANNER, 1);

    assertEquals(1, indents.size());
    IndentPlanningTripsTinyDto indent = indents.get(0);
    assertEquals(planningId.longValue(), indent.getVehiclePlanningId().longValue());
    // The touch-point name list holds the Jaipur warehouse of client route 8.
    assertEquals("PLANNED REQUESTED Delhi DC Mumbai DC DEL-JAI-BOM [Jaipur DC]", indent.getVehiclePlanningStatus() + " "
        + indent.getIndentStatus() + " " + indent.getStartPoint() + " " + indent.getEndPoint() + " "
        + indent.getRouteName() + " " + indent.getTouchPointNameList());
    assertEquals(placement.getMillis(), indent.getPlacementTime().getMillis());
  }

  @Test
  public void getTemplatesForUserNamesTheTemplatePoints() throws Exception {
    IndentTripDto dto = indent(8, 6, 12);
    dto.setIsTemplate(true);
    dto.setTemplateName("Rice via Jaipur");
    create(dto);

    List<IndentTemplateDto> templates = service.getTemplatesForUser(RAISER);

    assertEquals(1, templates.size());
    IndentTemplateDto template = templates.get(0);
    // The display client code comes from the client table, not from the client code.
    assertEquals("Rice via Jaipur Acme Foods Delhi DC Mumbai DC [Jaipur DC] Rice", template.getTemplateName() + " "
        + template.getDisplayClientCode() + " " + template.getStartPointName() + " " + template.getEndPointName() + " "
        + template.getTouchPointsNameList() + " " + template.getCommodityName());
  }

  @Test
  public void getSuggestedRoutesMatchesHubsOfTheRouteName() {
    // Touch point 12, on hub JAI, matches only route 6; no touch points matches only the direct
    // route 5.
    assertEquals(Arrays.asList(6), routeIds(service.getSuggestedRoutes(11, 13, Arrays.asList(12))));
    assertEquals(Arrays.asList(5), routeIds(service.getSuggestedRoutes(11, 13, null)));
  }

  @Test
  public void getSuggestedClientRoutesGivesTheClientRoutesThroughTheTouchPoints() throws Exception {
    // Client 1 from 11 to 13 through 12 gives client route 8, and the route map is keyed by route
    // id 6.
    SuggestedRoutesDto suggested = service.getSuggestedClientRoutes(1, 11, 13, Arrays.asList(12));

    assertEquals(Arrays.asList(8), clientRouteIds(suggested.getClientRouteList()));
    assertEquals("DEL-JAI-BOM", suggested.getIdToRouteMap().get(6).getRouteName());
  }

  @Test
  public void getClientRoutesWithoutTouchPointsGivesTheDirectRoute() {
    assertEquals(Arrays.asList(7), clientRouteIds(service.getClientRoutes(1, 11, 13, null)));
  }

  @Test
  public void getEstimatedLoadingAddsTheLoadingWaitOfTheWarehouse() {
    // Warehouse 11 gets an average loading wait of 5 HOUR, so the estimate is the placement plus 5
    // HOUR.
    jdbc.update("INSERT INTO node_waiting (node_id, node_type, type, average, exceptions, is_default, is_extrapolated)"
        + " VALUES (11, 'CLIENT_WAREHOUSE', 'LOADING', ?, '', 0, 0)", 5.0 * HOUR);

    assertEquals(Long.valueOf(placement.getMillis() + 5 * HOUR),
        service.getEstimatedLoading(11L, NodeType.CLIENT_WAREHOUSE, placement));
  }

  @Test
  public void findLoadingUnloadingPaymentStatusReadsTheChargesOfThePlanningsIndentTrip() throws Exception {
    IndentTripDto dto = indent(7, 5);
    dto.setLoadingUnloadingDataDTOList(charges(500, 700));
    String planningId = create(dto).toString();

    // Both lookups use the charges stored at create: loading is reimbursed, unloading is not.
    LoadingUnloadingPaymentDto loading = cmsService.findLoadingUnloadingPaymentStatus(planningId, ServiceType.LOADING);
    LoadingUnloadingPaymentDto unloading = cmsService.findLoadingUnloadingPaymentStatus(planningId, ServiceType.UNLOADING);

    assertEquals("500.0 FIXED TRIP true", loading.getCharge() + " " + loading.getChargeType() + " "
        + loading.getUnitName() + " " + loading.getIsReimbursed());
    assertEquals("700.0 false", unloading.getCharge() + " " + unloading.getIsReimbursed());
    // No planning has id 404, so the lookup gives null.
    assertNull(cmsService.findLoadingUnloadingPaymentStatus("404", ServiceType.LOADING));
  }

  // ---------------------------------------------------------------- rules and error paths

  @Test
  public void createRejectsInvalidRequestsAndKeepsNoIndent() {
    IndentTripDto early = indent(7, 5);
    // Two hours ahead breaks the six-hour minimum.
    early.setPlacementTime(DateTime.now(IST).plusHours(2));
    assertRejected(early, false, "Placement Time has to be > '6 hrs + current time'");
    // Client route 99 is not seeded.
    assertRejected(indent(99, 5), false, "Client route");
    // Touch point 11 is also the start point.
    assertRejected(indent(8, 6, 11), false, "startPoint cannot also be a touch point");
    IndentTripDto cold = indent(7, 5);
    // Cold client 2 with the dry commodity Rice is rejected.
    cold.setClientId(2);
    cold.setClient("FROST");
    assertRejected(cold, false, "Please set proper commodity");
    IndentTripDto negative = indent(7, 5);
    // A negative unloading charge, checked here through the override create path.
    negative.setLoadingUnloadingDataDTOList(charges(500, -1));
    negative.setOverrideLoadingUnloadingData(true);
    assertRejected(negative, true, "Negative charge");
    // None of the rejected requests leaves an indent row behind.
    assertEquals(0, count("indent_trips"));
  }

  @Test
  public void updateOfAPlacedTripReportsTheOpcErrorCode() throws Exception {
    IndentTripDto dto = indent(7, 5);
    dto.setLoadingUnloadingDataDTOList(charges(500, 700));
    BigInteger planningId = create(dto);
    placeVehicle(planningId, "TYPE_32");
    // A second active PLANNED planning with the same vehicle and placement date makes the vehicle
    // busy, so the update is refused.
    jdbc.update("INSERT INTO vehicle_planning (vehicle_no, is_active, status, placement_date)"
        + " SELECT vehicle_no, 1, 'PLANNED', placement_date FROM vehicle_planning WHERE id = ?", planningId);
    assertUpdateRejected("another trip is planned for vehicle");
    // With the conflicting planning removed, the vehicle's own type is set to TYPE_22 while the
    // trip stays TYPE_32, which triggers the type-mismatch error.
    jdbc.update("DELETE FROM vehicle_planning WHERE id <> ?", planningId);
    jdbc.update("UPDATE vehicle SET vehicle_type = 'TYPE_22'");
    assertUpdateRejected("Vehicle of one type can't be assigned to another type trip");
    // Neither rejected update wrote its instructions.
    assertNull(jdbc.queryForObject("SELECT other_instructions FROM indent_trips", String.class));
    // the rejected updates brought charges of 300 and 400: the stored ones stay
    assertEquals(Arrays.asList(500.0, 700.0), jdbc.queryForList(
        "SELECT charge FROM loading_unloading_charges WHERE is_active = 1 ORDER BY id", Double.class));
  }

  @Test
  public void readsWithoutMatchesGiveEmptyResults() throws Exception {
    assertNull(service.getByVehiclePlanningId(BigInteger.valueOf(404)));
    assertTrue(service.getByVehiclePlanningIds(Arrays.asList(BigInteger.valueOf(404))).isEmpty());
    assertTrue(service.getUnplannedTrips().isEmpty());
    assertTrue(service.getIndentsForUser(PLANNER, 1).isEmpty());
    assertTrue(service.getIndentsForUserV2(PLANNER, null).isEmpty());
    // No client route joins 11 and 12, so the list is null rather than empty.
    assertNull(service.getSuggestedClientRoutes(1, 11, 12, null).getClientRouteList());
    // An empty planning id list gives null instead of SUCCESS.
    assertNull(service.deleteIndent(rejection(), PLANNER));
  }

  // ---------------------------------------------------------------- helpers

  /** A one-day ACME indent Delhi → Mumbai for a 32 ft truck, on the given client route. */
  private IndentTripDto indent(int clientRouteId, int routeId, Integer... touchPoints) {
    IndentTripDto dto = new IndentTripDto();
    dto.setClientId(1);
    dto.setClient("ACME");
    dto.setRaisedBy(RAISER);
    dto.setVehicleType(VehicleType.TYPE_32);
    dto.setPlacementTime(placement);
    dto.setStartPoint(11);
    dto.setEndPoint(13);
    // With no varargs this is an empty list, making the trip direct.
    dto.setTouchPointsList(Arrays.asList(touchPoints));
    dto.setCommodity(1);
    dto.setClientRouteId(clientRouteId);
    dto.setRouteId(routeId);
    dto.setIndentType(IndentType.FULFILLED);
    dto.setRequestType(RequestType.ADHOC);
    return dto;
  }

  private BigInteger create(IndentTripDto dto) throws ValidationException {
    // The first planning id; an ad hoc indent yields one.
    return service.createIndentTrip(dto, false).get(0);
  }

  /** An update of the only indent trip: its placement kept, the vehicle type or instructions changed. */
  private IndentTripDto change(VehicleType vehicleType, String instructions) {
    IndentTripDto dto = new IndentTripDto();
    // MAX picks the newest indent trip, which is the only one in the tests that use this helper.
    dto.setIndentTripId(jdbc.queryForObject("SELECT MAX(indent_trip_id) FROM indent_trips", BigInteger.class));
    dto.setClientId(1);
    dto.setClient("ACME");
    dto.setRaisedBy(RAISER);
    dto.setPlacementTime(placement);
    dto.setVehicleType(vehicleType);
    dto.setInstructions(instructions);
    return dto;
  }

  private void placeVehicle(BigInteger planningId, String vehicleType) {
    // The vehicle row gives the service a type to compare with the trip's type.
    jdbc.update("INSERT INTO vehicle (vehicle_number, vehicle_type) VALUES ('HR55A1234', ?)", vehicleType);
    jdbc.update("UPDATE vehicle_planning SET vehicle_no = 'HR55A1234', status = 'PLACED' WHERE id = ?", planningId);
  }

  private static List<LoadingUnloadingDataDTO> charges(double loading, double unloading) {
    // Loading comes first and is reimbursed; unloading comes second and is not, as the
    // payment-status test reads back.
    return Arrays.asList(
        LoadingUnloadingDataDTO.builder().charge(loading).chargeType("FIXED").unitName("TRIP").isReimbursed(true).build(),
        LoadingUnloadingDataDTO.builder().charge(unloading).chargeType("FIXED").unitName("TRIP").isReimbursed(false).build());
  }

  private static MarketLoadInfo marketLoadInfo() {
    MarketLoadInfo info = new MarketLoadInfo();
    info.setPaymentType(PaymentType.ADVANCE);
    info.setPaymentMode(PaymentMode.CASH);
    info.setBrokerName("Ram Transport");
    info.setBrokerAddress("Azadpur");
    info.setBrokerNumber("9810000000");
    info.setConsigneeName("Bhiwandi DC");
    info.setConsigneeNumber("9820000000");
    info.setUnloadingAddress("Bhiwandi");
    info.setUnloadingPointNumber("2");
    // 60,000 less the 20,000 advance gives the 40,000 net amount asserted per trip.
    info.setTripAmount(60000.0);
    info.setTripAdvance(20000.0);
    return info;
  }

  private static IndentTripRejectionDTO rejection(BigInteger... planningIds) {
    IndentTripRejectionDTO rejection = new IndentTripRejectionDTO();
    // With no ids this is an empty list, as used in readsWithoutMatchesGiveEmptyResults.
    rejection.setVehiclePlanningIdList(Arrays.asList(planningIds));
    return rejection;
  }

  private void assertRejected(IndentTripDto dto, boolean override, String message) {
    try {
      if (override) {
        service.createIndentTripAndOverrideLoadingUnloadingCharges(dto, false);
      } else {
        service.createIndentTrip(dto, false);
      }
      // fail throws an AssertionError, which is not a ValidationException, so an accepted request
      // escapes the catch and fails the test.
      fail("accepted: " + message);
    } catch (ValidationException e) {
      // The actual message is passed as the assertion text, so a mismatch shows what the service
      // said.
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  private void assertUpdateRejected(String message) throws Exception {
    try {
      // The rejected update carries instructions and 300/400 charges, so the test can check
      // afterwards that neither was stored.
      IndentTripDto update = change(null, "Gate 3");
      update.setLoadingUnloadingDataDTOList(charges(300, 400));
      service.updateIndentTrip(update);
      fail("accepted: " + message);
    } catch (ValidationException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  private int count(String tableAndCondition) {
    // The argument is a table name, optionally followed by a WHERE clause, appended after FROM.
    return jdbc.queryForObject("SELECT COUNT(*) FROM " + tableAndCondition, Integer.class);
  }

  private static List<Integer> routeIds(List<Route> routes) {
    return routes.stream().map(Route::getId).collect(Collectors.toList());
  }

  private static List<Integer> clientRouteIds(List<ClientRoute> clientRoutes) {
    // A null list maps to an empty one, so callers can compare against a plain list.
    return clientRoutes == null ? Collections.emptyList()
        : clientRoutes.stream().map(ClientRoute::getId).collect(Collectors.toList());
  }
}

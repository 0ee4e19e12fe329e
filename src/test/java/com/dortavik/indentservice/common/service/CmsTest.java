/*
 * Integration tests for the links between line-haul trips and contract route codes and their audit
 * rows, the lookup from planning to trip, contract lookup in the finance billing table, and the
 * indent id of a planning. The plannings helper lays out the rows these lookups follow. The codes
 * helper reads lht_id and cms_route_code pairs from either relation table.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.dto.ContractDto;
import com.dortavik.indentservice.common.dto.ContractRouteRequestDto;
import com.dortavik.indentservice.common.dto.IndentPrimeContractRouteInfoDTO;
import com.dortavik.indentservice.common.model.LhtCmsRelation;
import com.dortavik.indentservice.common.model.LhtCmsRelationAudit;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Line-haul trips of vehicle plannings, their contract route codes, and the indent of a planning. */
public class CmsTest extends AbstractContextTest {

  @Autowired
  private LhtCmsRelationService lhtCmsRelationService;

  @Autowired
  private LhtCmsRelationAuditService lhtCmsRelationAuditService;

  @Autowired
  private LineHaulTripVehiclePlanningRelationService relationService;

  @Autowired
  private CmsService cmsService;

  @Autowired
  private PrimeBackendCallerService primeBackendCallerService;

  /** Plannings 501 and 502 run line-haul trip 71, planning 503 runs trip 72 of indent 9. */
  private void plannings() {
    jdbc.update("INSERT INTO line_haul_trip_vehicle_planning_relation (vehicle_planning_id, line_haul_trip_id)"
        + " VALUES (501, 71), (502, 71), (503, 72)");
    jdbc.update("INSERT INTO indent (id, is_active) VALUES (9, 1)");
    // Trip 71's NULL indent_id is what makes planning 501 resolve to no indent later.
    jdbc.update("INSERT INTO line_haul_trip (id, trip_code, indent_id, is_active) VALUES (71, 'T71', NULL, 1), (72, 'T72', 9, 1)");
  }

  private List<Map<String, Object>> codes(String table) {
    // Ordering by lht_id lets the relation list and the audit list be compared element by element.
    return jdbc.queryForList("SELECT lht_id, cms_route_code FROM " + table + " ORDER BY lht_id");
  }

  @Test
  public void savesTripContractRouteRelation() {
    LhtCmsRelation relation = new LhtCmsRelation();
    relation.setLhtId(71L);
    relation.setCmsRouteCode("CR-1");
    // The id is generated on save.
    assertNotNull(lhtCmsRelationService.save(relation).getId());
    assertEquals("CR-1", codes("lht_cms_relation").get(0).get("cms_route_code"));
  }

  @Test
  public void savesTripContractRouteAudit() {
    LhtCmsRelationAudit audit = new LhtCmsRelationAudit();
    audit.setLhtId(71L);
    audit.setCmsRouteCode("CR-1");
    assertNotNull(lhtCmsRelationAuditService.save(audit).getId());
    // Cast through Number because the boxed type the driver returns depends on the column type.
    assertEquals(71L, ((Number) codes("lht_cms_relation_audit").get(0).get("lht_id")).longValue());
  }

  @Test
  public void findsTripOfPlanning() {
    plannings();
    assertEquals(Long.valueOf(72), relationService.findByVehiclePlanningId(503L).getLineHaulTripId());
    // A planning with no relation row gives null.
    assertNull(relationService.findByVehiclePlanningId(504L));
  }

  @Test
  public void findsDistinctTripsOfPlannings() {
    plannings();
    // 504 has no trip and 501 and 502 share trip 71, so the expected list holds each trip once.
    assertEquals(Arrays.asList(71L, 72L), cmsService.findLineHaulTripIds(Arrays.asList(
        BigInteger.valueOf(501), BigInteger.valueOf(504), BigInteger.valueOf(502), BigInteger.valueOf(503))));
  }

  @Test
  public void savesContractRouteCodeForEachTripWithAudit() {
    // Each trip id gets one relation row and a matching audit row.
    assertTrue(cmsService.saveLineHaulTripContractRouteCodeRelation(Arrays.asList(71L, 72L), "CR-2"));
    assertEquals(2, codes("lht_cms_relation").size());
    assertEquals(codes("lht_cms_relation"), codes("lht_cms_relation_audit"));
    // A null code or an empty trip list returns false, and the count below shows that neither
    // wrote any rows.
    assertFalse(cmsService.saveLineHaulTripContractRouteCodeRelation(Collections.singletonList(71L), null));
    assertFalse(cmsService.saveLineHaulTripContractRouteCodeRelation(Collections.emptyList(), "CR-2"));
    assertEquals(2, codes("lht_cms_relation").size());
  }

  @Test
  public void savesContractRouteCodeOfPlannings() {
    plannings();
    // Both plannings map to trip 71, so one row results, not two.
    cmsService.saveContractRouteCode(Arrays.asList(BigInteger.valueOf(501), BigInteger.valueOf(502)), "CR-3");
    List<Map<String, Object>> saved = codes("lht_cms_relation");
    assertEquals(1, saved.size());
    assertEquals(71L, ((Number) saved.get(0).get("lht_id")).longValue());
    assertEquals("CR-3", saved.get(0).get("cms_route_code"));
    // an UNFULFILLED indent has no planning, an indent may have no code
    cmsService.saveContractRouteCode(Collections.emptyList(), "CR-3");
    cmsService.saveContractRouteCode(Collections.singletonList(BigInteger.valueOf(503)), null);
    // Neither no-op call added a row.
    assertEquals(1, codes("lht_cms_relation").size());
  }

  @Test
  public void findsApprovedActiveContractsOfRoute() {
    // the billing table lives in the shared finance database: use a route id of this run only
    int route = ThreadLocalRandom.current().nextInt(1000000, 2000000000);
    String insert = "INSERT INTO dortavik_finance.client_route_billing_detail (client_route_id, vehicle_type,"
        + " trip_type, approval_status, base_rate, is_active, is_deleted) VALUES (?, ?, 'ONE_WAY', ?, 25000, ?, ?)";
    // Only this row is approved, active, undeleted and TYPE_22; each row after it differs in
    // exactly one of those columns.
    jdbc.update(insert, route, "TYPE_22", "APPROVED", true, false);
    jdbc.update(insert, route, "TYPE_22", "APPROVED", true, true);
    jdbc.update(insert, route, "TYPE_22", "PENDING", true, false);
    jdbc.update(insert, route, "TYPE_22", "APPROVED", false, false);
    jdbc.update(insert, route, "TYPE_32", "APPROVED", true, false);
    ContractRouteRequestDto request = new ContractRouteRequestDto(ClientTripType.ONE_WAY, VehicleType.TYPE_22,
        null, route, Collections.singletonList("PNQ"), "C1", null);
    ContractDto contract = cmsService.findContractRouteCode(Collections.singletonList(request));
    // An approved ONE_WAY contract exists for the route, so a route code is required.
    assertTrue(contract.isRouteCodeMandatory());
    assertEquals(1, contract.getIndentPrimeContractRouteDetailDTOS().size());
    IndentPrimeContractRouteInfoDTO info = contract.getIndentPrimeContractRouteDetailDTOS().get(0);
    // base_rate comes back as the freight charge.
    assertEquals(Double.valueOf(25000), info.getFreightCharge());
    assertEquals("ONE_WAY", info.getFreightType());
    assertEquals(Collections.singletonList("PNQ"), info.getCities());
    request.setTripType(ClientTripType.ROUND_TRIP);
    // Every inserted row is ONE_WAY, so a ROUND_TRIP request finds none and the code is not
    // mandatory.
    assertFalse(cmsService.findContractRouteCode(Collections.singletonList(request)).isRouteCodeMandatory());
  }

  @Test
  public void findsIndentOfPlanningFromPrimeBackend() {
    plannings();
    // 503 maps to trip 72 and so to indent 9; the same bearer token is passed on each call.
    assertEquals(Long.valueOf(9), primeBackendCallerService.findIndentIdForVehiclePlanningId(503L, "Bearer t"));
    // a planning whose trip has no indent, and one without a trip
    assertNull(primeBackendCallerService.findIndentIdForVehiclePlanningId(501L, "Bearer t"));
    assertNull(primeBackendCallerService.findIndentIdForVehiclePlanningId(504L, "Bearer t"));
  }
}

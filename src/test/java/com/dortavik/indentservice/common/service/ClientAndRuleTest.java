/*
 * Integration tests of the business-owner client list with rule blocking, of rule creation,
 * removal and lookup, of warehouse and mailing-list reads, and of user-zone mapping. Each test
 * inserts its own rows with JDBC into emptied tables, then checks both the service's return values
 * and the rows left in the database. The rule helper writes CLIENT_BLOCK/EQUAL rows directly, with
 * their validity window set relative to the current time.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.dto.ClientUIDto;
import com.dortavik.indentservice.common.dto.IndentRuleCreateDto;
import com.dortavik.indentservice.common.dto.IndentUserMapUpdateDto;
import com.dortavik.indentservice.common.enums.rule.Rule;
import com.dortavik.indentservice.common.enums.rule.RuleType;
import com.dortavik.indentservice.common.model.ClientWareHouse;
import com.dortavik.indentservice.common.model.IndentRule;
import com.dortavik.indentservice.common.model.odSimulator.IndentUserMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Clients of a business owner and the rules that block them; warehouses, mailing lists, user zones. */
public class ClientAndRuleTest extends AbstractContextTest {

  /**
   * One day in milliseconds.
   */
  private static final long DAY = 86400000L;

  @Autowired
  private UtilService utilService;

  @Autowired
  private IndentRuleService indentRuleService;

  @Autowired
  private ClientWareHouseService clientWareHouseService;

  @Autowired
  private UserToMailingListService userToMailingListService;

  @Autowired
  private IndentUserMapService indentUserMapService;

  /** Clients C1..C3 of owner OWN1 and C4 of OWN2. */
  private void clients() {
    // Inserted out of code order, so a sorted result shows that the service does the ordering.
    jdbc.update("INSERT INTO client (code, business_owner) VALUES"
        + " ('C3', 'OWN1'), ('C1', 'OWN1'), ('C2', 'OWN1'), ('C4', 'OWN2')");
  }

  /** An active CLIENT_BLOCK/EQUAL rule on the value, valid between the given offsets from now in days. */
  private void rule(String value, Integer fromDays, Integer toDays) {
    // fromDays * DAY widens to long, so an offset of -1 gives now minus 86400000. A null offset
    // stores NULL, which leaves that end of the window open.
    long now = System.currentTimeMillis();
    jdbc.update("INSERT INTO indent_rule (rule, rule_type, value, activation_timestamp, expiry_timestamp,"
        + " is_active, record_version_number) VALUES ('CLIENT_BLOCK', 'EQUAL', ?, ?, ?, 1, 0)", value,
        fromDays == null ? null : now + fromDays * DAY, toDays == null ? null : now + toDays * DAY);
  }

  private static List<String> blocked(List<ClientUIDto> clients) {
    // Boolean.TRUE.equals counts a null flag as not blocked.
    return clients.stream().filter(c -> Boolean.TRUE.equals(c.getRuleBlocked()))
        .map(ClientUIDto::getCode).collect(Collectors.toList());
  }

  @Test
  public void listsClientsOfOwnerWithBlockedOnesFlagged() {
    clients();
    rule("C2", -1, null);
    List<ClientUIDto> list = utilService.getClientListForBusinessOwner("OWN1");
    // C4 belongs to OWN2 and is absent; the other clients come back sorted by code.
    assertEquals(Arrays.asList("C1", "C2", "C3"), list.stream().map(ClientUIDto::getCode).collect(Collectors.toList()));
    assertEquals(Collections.singletonList("C2"), blocked(list));
    // Index 1 is C2 once the list is sorted.
    assertEquals("Blocked by finance", list.get(1).getRuleBlockedReason());
  }

  @Test
  public void onlyRulesValidNowBlockAndNoOwnerMeansAllClients() {
    clients();
    rule("C1", -5, -1); // expired
    rule("C3", 1, 5); // not yet active
    // Only this window spans the current time, so C4 is the one client expected to be blocked.
    rule("C4", -1, 1);
    jdbc.update("INSERT INTO indent_rule (rule, rule_type, value, is_active, record_version_number)"
        + " VALUES ('CLIENT_BLOCK', 'EQUAL', 'C2', 0, 0)"); // removed
    // A null owner returns every client; an empty string behaves the same way, as the last
    // assertion checks.
    List<ClientUIDto> list = utilService.getClientListForBusinessOwner(null);
    assertEquals(4, list.size());
    assertEquals(Collections.singletonList("C4"), blocked(list));
    assertEquals(Collections.singletonList("C4"), blocked(utilService.getClientListForBusinessOwner("")));
  }

  @Test
  public void createsRuleActiveFromNowWithAuditRow() {
    // Only the expiry is given. The query below expects the service to have set the activation
    // time at or before the current time.
    DateTime expiry = DateTime.now().plusDays(3);
    IndentRule rule = indentRuleService.createRule(IndentRuleCreateDto.builder().rule(Rule.CLIENT_BLOCK)
        .ruleType(RuleType.EQUAL).value("C9").reason("dues").expiryTimestamp(expiry).createdBy("fin@x.in").build());
    assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM indent_rule WHERE id = ?"
        + " AND value = 'C9' AND is_active = 1 AND created_by = 'fin@x.in' AND expiry_timestamp = ?"
        + " AND activation_timestamp <= ?", Integer.class, rule.getId(), expiry.getMillis(), System.currentTimeMillis()));
    // The _AUD row shows that Envers records the rule when it is created.
    assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM indent_rule_AUD WHERE id = ?",
        Integer.class, rule.getId()));
    // C9 is now blocked, so filtering drops it and keeps C8.
    assertEquals(Collections.singleton("C8"),
        indentRuleService.filterWithRule(Arrays.asList("C8", "C9"), Rule.CLIENT_BLOCK, RuleType.EQUAL));
  }

  @Test
  public void removesActiveRulesOfValue() {
    rule("C1", -1, null);
    rule("C1", -2, null);
    rule("C2", -1, null);
    // Both active C1 rules must become inactive, while C2's rule stays active.
    indentRuleService.removeRule(Rule.CLIENT_BLOCK, RuleType.EQUAL, "client", "C1");
    assertEquals(Integer.valueOf(0), jdbc.queryForObject(
        "SELECT COUNT(*) FROM indent_rule WHERE value = 'C1' AND is_active = 1", Integer.class));
    assertEquals(Integer.valueOf(1), jdbc.queryForObject(
        "SELECT COUNT(*) FROM indent_rule WHERE value = 'C2' AND is_active = 1", Integer.class));
  }

  @Test
  public void getsRulesValidNow() {
    rule("C1", -1, 1);
    rule("C2", -5, -1);
    rule("C3", null, null);
    // C2's window has ended. C3, with both ends NULL, counts as valid, as does C1, whose window
    // spans now.
    List<IndentRule> rules = indentRuleService.getRules(Rule.CLIENT_BLOCK, RuleType.EQUAL, null);
    assertEquals(new HashSet<>(Arrays.asList("C1", "C3")),
        rules.stream().map(IndentRule::getValue).collect(Collectors.toSet()));
  }

  @Test
  public void listsActiveWarehousesOfClient() {
    jdbc.update("INSERT INTO Client_Ware_House (id, name, code, is_active) VALUES"
        + " (1, 'C1-PUNE', 'C1', 1), (2, 'C1-OLD', 'C1', 0), (3, 'C2-PUNE', 'C2', 1)");
    // The inactive C1-OLD row and C2's warehouse are excluded.
    List<ClientWareHouse> warehouses = clientWareHouseService.getByClientCodeAndIsActive("C1", true);
    assertEquals(1, warehouses.size());
    // The table's name column comes back as getCode, and its code column as getClientCode.
    assertEquals("C1-PUNE", warehouses.get(0).getCode());
    assertEquals("C1", warehouses.get(0).getClientCode());
  }

  @Test
  public void findsMailingListOfUser() {
    jdbc.update("INSERT INTO user_to_mailing_list (username, mailing_email_id) VALUES ('ram@x.in', 'ops@x.in')");
    assertEquals("ops@x.in", userToMailingListService.getUserToMailingList("ram@x.in").getMailingEmailId());
    // An unknown user yields null rather than an exception.
    assertNull(userToMailingListService.getUserToMailingList("sita@x.in"));
  }

  /** a@ in NORTH and SOUTH, b@ in SOUTH, boss@ in ALL. */
  private void userZones() {
    jdbc.update("INSERT INTO indent_user_map (user_email_id, zone_id) VALUES"
        + " ('a@x.in', 'NORTH'), ('a@x.in', 'SOUTH'), ('b@x.in', 'SOUTH'), ('boss@x.in', 'ALL')");
  }

  @Test
  public void readsUserZonesAndUsersOfZones() {
    userZones();
    assertEquals(Arrays.asList("NORTH", "SOUTH"), indentUserMapService.getIndentUserZoneFromUserEmailId("a@x.in"));
    assertTrue(indentUserMapService.getIndentUserZoneFromUserEmailId("nobody@x.in").isEmpty());
    // Lower-case south matches SOUTH and MARS is dropped, so both SOUTH users are returned.
    assertEquals(new HashSet<>(Arrays.asList("a@x.in", "b@x.in")), new HashSet<>(
        indentUserMapService.getUserEmailIdListFromZone(Arrays.asList("south", "MARS"))));
    // There are four rows but only three distinct emails.
    assertEquals(3, indentUserMapService.getAllUserEmailIdList().size());
    assertEquals(Arrays.asList("a@x.in", "b@x.in"), indentUserMapService.getIndentUserMapFromZone("SOUTH")
        .stream().map(IndentUserMap::getUserEmailId).collect(Collectors.toList()));
    // boss@ holds ALL, so every constant comes back, which is five names.
    assertEquals(5, indentUserMapService.getAllIndentUserZone("boss@x.in").size());
    assertEquals(Collections.singletonList("SOUTH"), indentUserMapService.getAllIndentUserZone("b@x.in"));
  }

  @Test
  public void updateMovesUsersToOneZone() {
    userZones();
    // a@ loses NORTH and SOUTH, new@ had no rows, and b@ is not in the list, so only the first two
    // end up in EAST.
    assertTrue(indentUserMapService.updateIndentUserZone(IndentUserMapUpdateDto.builder()
        .IndentUserZone("EAST").userEmailIdList(Arrays.asList("a@x.in", "new@x.in")).raisedBy("boss@x.in").build()));
    assertEquals(Collections.singletonList("EAST"), indentUserMapService.getIndentUserZoneFromUserEmailId("a@x.in"));
    assertEquals(Collections.singletonList("EAST"), indentUserMapService.getIndentUserZoneFromUserEmailId("new@x.in"));
    assertEquals(Collections.singletonList("SOUTH"), indentUserMapService.getIndentUserZoneFromUserEmailId("b@x.in"));
    // MARS is not a zone, so the call returns false.
    assertFalse(indentUserMapService.updateIndentUserZone(IndentUserMapUpdateDto.builder()
        .IndentUserZone("MARS").userEmailIdList(Collections.singletonList("b@x.in")).build()));
  }
}

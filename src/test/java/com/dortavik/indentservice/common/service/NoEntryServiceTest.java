/*
 * Checks the no-entry service against rows written straight into the database. Each status test
 * seeds windows through the noEntry helper, then asks whether a TYPE_22 vehicle placed at 10:00
 * IST a week ahead falls in a no-entry window at one warehouse. The other tests drive the create,
 * update and wrapper methods and count the no_entry rows they leave. setUp runs before every test
 * and lays out a city, a region polygon inside it and four warehouses whose positions decide which
 * level of window applies. Times of day are kept as milliseconds since midnight, so 9.5 hours is
 * 9.5 * HOUR.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.dto.NoEntryCreateDto;
import com.dortavik.indentservice.common.dto.NoEntryDto;
import com.dortavik.indentservice.common.dto.NoEntryResponseDto;
import com.dortavik.indentservice.common.dto.NoEntryUpdateDto;
import com.dortavik.indentservice.common.enums.NoEntryLevelType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.NoEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** No-entry windows of warehouses: at node, region polygon and city level. */
public class NoEntryServiceTest extends AbstractContextTest {

  @Autowired
  private NoEntryService noEntryService;

  @Autowired
  private NoEntryWrapperService noEntryWrapperService;

  /** A day a week ahead; placements are at 10:00 IST on it. */
  private final LocalDate day = LocalDate.now(IST).plusDays(7);

  /**
   * Every status call made through the status helper uses this instant, so the window hours in
   * each test are read against 10:00 on the day.
   */
  private final DateTime placement = day.toDateTime(new LocalTime(10, 0), IST);

  /**
   * City MUM (box 18.9..19.3 N, 72.7..73.1 E) holding region polygon 1 (19.0..19.2 N,
   * 72.8..73.0 E). Warehouses: 200 in the polygon, 201 in the city outside the polygon, 202
   * outside both (all three with no-entry applicable), 203 in the polygon with no-entry not
   * applicable.
   */
  @Before
  public void setUp() {
    // The city is a latitude/longitude box given by its south-west and north-east corners.
    jdbc.update("INSERT INTO city (code, southwest_latitude, southwest_longitude, northeast_latitude,"
        + " northeast_longitude) VALUES ('MUM', 18.9, 72.7, 19.3, 73.1)");
    // Coordinates are latitude, longitude pairs forming a closed ring, the first point repeated
    // last, covering 19.0..19.2 N by 72.8..73.0 E.
    jdbc.update("INSERT INTO region_polygon (id, region_name, city_name, coordinates, is_active) VALUES"
        + " (1, 'SOUTH MUMBAI', 'MUMBAI', '[[19.0,72.8],[19.0,73.0],[19.2,73.0],[19.2,72.8],[19.0,72.8]]', 1)");
    // 201 at 19.25 N, 73.05 E is inside the city box but north and east of the polygon, so only a
    // city window can reach it. 203 shares 200's position, so only its no_entry_applicable flag
    // differs.
    jdbc.update("INSERT INTO Client_Ware_House (id, name, code, latitude, longitude, is_active,"
        + " no_entry_applicable) VALUES (200, 'W200', 'C1', 19.1, 72.9, 1, 1),"
        + " (201, 'W201', 'C1', 19.25, 73.05, 1, 1), (202, 'W202', 'C1', 12.9, 77.6, 1, 1),"
        + " (203, 'W203', 'C1', 19.1, 72.9, 1, 0)");
  }

  /** One active no-entry row for TYPE_22 on the placement's day, hours of day in IST. */
  private void noEntry(String target, Object targetValue, double startHour, double endHour) {
    // A node target needs both the id and a node type column, while region and city targets take
    // one column bound to the single placeholder.
    String columns = target.equals("node") ? "node_id, node_type" : target;
    String values = target.equals("node") ? "?, 'CLIENT_WAREHOUSE'" : "?";
    // Hours become int milliseconds: 9.5 gives 34,200,000, and a whole day (86,400,000) still fits
    // in an int. The row is dated by the Joda day of week, 1 for Monday to 7 for Sunday.
    jdbc.update("INSERT INTO no_entry (" + columns + ", vehicle_type, day_of_week, start_time, end_time,"
        + " is_active, record_version_number) VALUES (" + values + ", 'TYPE_22', ?, ?, ?, 1, 0)",
        targetValue, day.getDayOfWeek(), (int) (startHour * HOUR), (int) (endHour * HOUR));
  }

  /**
   * Always asks about a TYPE_22 vehicle at the fixed placement, so only the warehouse varies
   * between calls.
   */
  private NoEntryResponseDto status(long cwhId) {
    return noEntryService.getNoEntryStatus(VehicleType.TYPE_22, placement, NodeType.CLIENT_WAREHOUSE, cwhId);
  }

  /**
   * The condition is pasted into the SQL as given, so callers pass complete predicates.
   */
  private int count(String where) {
    return jdbc.queryForObject("SELECT COUNT(*) FROM no_entry WHERE " + where, Integer.class);
  }

  /**
   * The window ends at 09:30, and the placement at 10:00 is within the following hour, so it still
   * counts. Availability is the end plus one hour, 10:30.
   */
  @Test
  public void nodeWindowCoveringPlacementPutsItInNoEntry() {
    noEntry("node", 200, 8, 9.5);
    NoEntryResponseDto response = status(200);
    assertEquals(NoEntryLevelType.NODE, response.getNoEntryLevelType());
    assertTrue(response.getInNoEntry());
    // available an hour after the window ends
    assertEquals(day.toDateTime(new LocalTime(10, 30), IST).getMillis(),
        response.getAvailableByTimestamp().getMillis());
    assertEquals(Long.valueOf(8 * HOUR), response.getNoEntryList().get(0).getStartTime());
  }

  /**
   * The node window 14:00 to 15:00 does not cover 10:00, yet the level stays NODE. A node-level
   * row decides the status even when region and city windows would cover the placement.
   */
  @Test
  public void levelIsNodeThenRegionThenCity() {
    noEntry("region_polygon_id", 1, 9, 11);
    noEntry("city_code", "MUM", 9, 11);
    // warehouse 200 lies in region 1 and city MUM: its own node window takes precedence
    noEntry("node", 200, 14, 15);
    NoEntryResponseDto response = status(200);
    assertEquals(NoEntryLevelType.NODE, response.getNoEntryLevelType());
    assertFalse(response.getInNoEntry());
    jdbc.update("DELETE FROM no_entry WHERE node_id = 200");
    response = status(200);
    // With the node row gone, the region window 09:00 to 11:00 covers 10:00 for warehouse 200,
    // which lies inside polygon 1.
    assertEquals(NoEntryLevelType.REGION, response.getNoEntryLevelType());
    assertTrue(response.getInNoEntry());
    assertEquals(Long.valueOf(1), response.getNoEntryList().get(0).getRegionPolygonId());
    response = status(201);
    assertEquals(NoEntryLevelType.CITY, response.getNoEntryLevelType());
    assertTrue(response.getInNoEntry());
    // Warehouse 202 matches no target at all, so the level is null rather than NOT_APPLICABLE.
    response = status(202);
    assertNull(response.getNoEntryLevelType());
    assertFalse(response.getInNoEntry());
    // not applicable: no window counts
    noEntry("node", 203, 9, 11);
    response = status(203);
    assertEquals(NoEntryLevelType.NOT_APPLICABLE, response.getNoEntryLevelType());
    assertFalse(response.getInNoEntry());
  }

  /**
   * The cases run through the one-hour grace after a window ends: 12:00 to 14:00 has not started,
   * 07:00 to 08:30 lasts only until 09:30, and 08:00 to 09:00 lasts until exactly 10:00, which
   * still counts, so the end of the grace is inclusive.
   */
  @Test
  public void windowCountsUpToAnHourAfterItsEndOnlyForItsDayTypeAndActiveRows() {
    noEntry("node", 200, 12, 14);
    assertFalse(status(200).getInNoEntry());
    noEntry("node", 200, 7, 8.5); // grace until 09:30
    assertFalse(status(200).getInNoEntry());
    noEntry("node", 200, 8, 9); // grace until exactly 10:00
    assertTrue(status(200).getInNoEntry());
    // These updates touch every row, so each of the next checks applies to all three windows at
    // once.
    jdbc.update("UPDATE no_entry SET is_active = 0");
    assertFalse(status(200).getInNoEntry());
    jdbc.update("UPDATE no_entry SET is_active = 1, vehicle_type = 'TYPE_32'");
    assertFalse(status(200).getInNoEntry());
    // Moves every row to the next day of the week: Sunday (7) % 7 + 1 wraps to Monday (1), and any
    // other day n gives n + 1.
    jdbc.update("UPDATE no_entry SET vehicle_type = 'TYPE_22', day_of_week = ?", day.getDayOfWeek() % 7 + 1);
    assertFalse(status(200).getInNoEntry());
  }

  @Test
  public void placementIsReadInIndianTime() {
    // 01:30 IST on the day is still the previous day in UTC
    noEntry("node", 200, 1, 2);
    // Same instant as 01:30 IST, expressed in UTC where it falls on the evening before. It only
    // matches the 01:00 to 02:00 window if the service converts to IST first.
    DateTime utcPlacement = day.toDateTime(new LocalTime(1, 30), IST).withZone(DateTimeZone.UTC);
    assertTrue(noEntryService.getNoEntryStatus(VehicleType.TYPE_22, utcPlacement,
        NodeType.CLIENT_WAREHOUSE, 200L).getInNoEntry());
  }

  @Test
  public void windowOfThePreviousEveningCoversAPlacementAfterMidnight() {
    // the 22:00 to 06:00 window on the placement day and on the day before
    noEntry("node", 200, 22, 6);
    // The LIMIT 1 update below moves just one of these two identical rows to the previous day,
    // leaving one window starting on each side of midnight.
    noEntry("node", 200, 22, 6);
    jdbc.update("UPDATE no_entry SET day_of_week = ? LIMIT 1", day.minusDays(1).getDayOfWeek());
    NoEntryResponseDto response = noEntryService.getNoEntryStatus(VehicleType.TYPE_22,
        day.toDateTime(new LocalTime(2, 0), IST), NodeType.CLIENT_WAREHOUSE, 200L);
    assertTrue(response.getInNoEntry());
    // The previous evening's window runs until 06:00 on the placement day, so the 02:00 placement
    // is covered and availability is 06:00 plus one hour.
    assertEquals(day.toDateTime(new LocalTime(7, 0), IST).getMillis(), response.getAvailableByTimestamp().getMillis());
  }

  @Test
  public void noStatusWithoutInputOrWarehouse() {
    // A null vehicle type and an unknown warehouse 999 both give null rather than an empty status.
    assertNull(noEntryService.getNoEntryStatus(null, placement, NodeType.CLIENT_WAREHOUSE, 200L));
    assertNull(noEntryService.getNoEntryStatus(VehicleType.TYPE_22, placement, NodeType.CLIENT_WAREHOUSE, 999L));
  }

  @Test
  public void setsWarehouseNoEntryApplicable() {
    noEntry("node", 203, 9, 11);
    // Turning the flag on makes the existing 09:00 to 11:00 node window count for 203, and an
    // unknown warehouse id returns false.
    assertTrue(noEntryService.setCWHNoEntryApplicable(203, true));
    assertEquals(Integer.valueOf(1), jdbc.queryForObject(
        "SELECT no_entry_applicable FROM Client_Ware_House WHERE id = 203", Integer.class));
    assertTrue(status(203).getInNoEntry());
    assertFalse(noEntryService.setCWHNoEntryApplicable(999, true));
  }

  /**
   * TYPE_22 has one window and TYPE_32 two, giving 3 windows; across days 1 and 3 that makes 6
   * rows. TYPE_32's 20:00 to 22:00 window appears once per day, hence 2.
   */
  @Test
  public void createsOneRowPerVehicleTypeDayAndWindow() {
    NoEntryCreateDto dto = new NoEntryCreateDto();
    Map<VehicleType, List<Long[]>> windows = new HashMap<>();
    windows.put(VehicleType.TYPE_22, Collections.singletonList(new Long[] {8 * HOUR, 9 * HOUR}));
    windows.put(VehicleType.TYPE_32, Arrays.asList(new Long[] {6 * HOUR, 7 * HOUR},
        new Long[] {20 * HOUR, 22 * HOUR}));
    dto.setVehicleTypeToMillisOfDayMap(windows);
    dto.setDayOfWeek(Arrays.asList(1, 3));
    dto.setNodeType(NodeType.CLIENT_WAREHOUSE);
    dto.setNodeId(200L);
    dto.setCreatedBy("ops@x.in");
    List<NoEntry> created = noEntryService.createNoEntry(dto);
    assertEquals(6, created.size());
    assertEquals(6, count("node_id = 200 AND node_type = 'CLIENT_WAREHOUSE' AND is_active = 1"
        + " AND created_by = 'ops@x.in' AND day_of_week IN (1, 3)"));
    assertEquals(2, count("vehicle_type = 'TYPE_32' AND start_time = " + 20 * HOUR + " AND end_time = " + 22 * HOUR));
  }

  /**
   * The update deactivates the existing row of node 200 and stamps it with the updater. The new
   * node windows are expanded to all seven days and every vehicle type, and the city row, a
   * different target, stays active.
   */
  @Test
  public void updateReplacesWindowsOfTheSameTarget() {
    noEntry("node", 200, 8, 9);
    noEntry("city_code", "MUM", 8, 9);
    NoEntryUpdateDto update = new NoEntryUpdateDto();
    update.setUpdatedBy("lead@x.in");
    update.setNoEntryList(Arrays.asList(nodeWindow(200L, 6, 7), nodeWindow(200L, 7, 8),
        nodeWindow(201L, 6, 7), nodeWindow(null, 1, 2))); // the last has no target and is dropped
    assertTrue(noEntryService.updateAndCreate(update));
    assertEquals(1, count("node_id = 200 AND is_active = 0 AND last_updated_by = 'lead@x.in'"));
    // every day of the week and every vehicle type, for each of the two windows
    assertEquals(2 * 7 * VehicleType.values().length, count("node_id = 200 AND is_active = 1"));
    // the same hours at another node do not overlap
    assertEquals(7 * VehicleType.values().length, count("node_id = 201 AND is_active = 1"));
    assertEquals(1, count("city_code = 'MUM' AND is_active = 1"));
  }

  /**
   * Two windows of the same node that overlap (6 to 8 and 7 to 9), a window ending before it
   * starts (9 to 8) and a null request are each rejected. Afterwards the table holds only the
   * original active row, so nothing was written or deactivated.
   */
  @Test
  public void updateRejectsOverlappingOrReversedWindows() {
    noEntry("node", 200, 8, 9);
    NoEntryUpdateDto update = new NoEntryUpdateDto();
    update.setNoEntryList(Arrays.asList(nodeWindow(200L, 6, 8), nodeWindow(200L, 7, 9)));
    assertFalse(noEntryService.updateAndCreate(update));
    update.setNoEntryList(Collections.singletonList(nodeWindow(200L, 9, 8)));
    assertFalse(noEntryService.updateAndCreate(update));
    assertFalse(noEntryService.updateAndCreate(null));
    assertEquals(1, count("is_active = 1"));
    assertEquals(1, count("1 = 1"));
  }

  /**
   * One window with no day or vehicle type becomes one row per day and vehicle type. The last row
   * is day 7, and its end time converts 9 * HOUR back to 09:00. A null window gives an empty list.
   */
  @Test
  public void wrapperExpandsWindowToEveryDayAndVehicleType() {
    List<NoEntry> noEntries = noEntryWrapperService.getNoEntry(
        NoEntryDto.builder().cityCode("MUM").startTime(8 * HOUR).endTime(9 * HOUR).build(), "ops@x.in");
    assertEquals(7 * VehicleType.values().length, noEntries.size());
    NoEntry last = noEntries.get(noEntries.size() - 1);
    assertEquals(Integer.valueOf(7), last.getDayOfWeek());
    assertEquals("MUM", last.getCityCode());
    assertEquals(new LocalTime(9, 0), last.getEndTime());
    assertEquals("ops@x.in", last.getCreatedBy());
    assertTrue(noEntryWrapperService.getNoEntry(null, "ops@x.in").isEmpty());
  }

  /**
   * Converts whole hours to milliseconds of day. A null nodeId yields a window with no target.
   */
  private static NoEntryDto nodeWindow(Long nodeId, long startHour, long endHour) {
    return NoEntryDto.builder().nodeId(nodeId).nodeType(NodeType.CLIENT_WAREHOUSE)
        .startTime(startHour * HOUR).endTime(endHour * HOUR).build();
  }
}

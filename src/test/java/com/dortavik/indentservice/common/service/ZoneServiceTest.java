/*
 * Checks how the zone service maps hubs, warehouses, points and line-haul trips to zones. setUp
 * stores zones, hubs, one hub-to-zone mapping and two warehouses in the database, and also builds
 * an in-memory warehouse map for the overloads that take maps instead of querying. Where a hub has
 * no stored mapping, the tests expect the nearest zone by coordinates to be chosen and then
 * written to hub_zone_map, so later lookups of the same hub find a stored row. A stored mapping is
 * expected to win over distance.
 */
package com.dortavik.indentservice.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.indentservice.common.AbstractContextTest;
import com.dortavik.indentservice.common.dto.LineHaulTripDTO;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.Zone;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Zones of points, nodes and line-haul trips, and the zone/hub maps. */
public class ZoneServiceTest extends AbstractContextTest {

  @Autowired
  private ZoneService zoneService;

  /**
   * Warehouse 102 exists only here, not in the database, at hub 10. Warehouse 101 has no hub id.
   */
  private final Map<Integer, ClientWareHouse> cwhMap = new HashMap<>();

  /**
   * Zones NORTH (1, Delhi) and WEST (2, Mumbai), and 3 without coordinates; hubs NORTH (10,
   * Delhi), WEST (20, Mumbai), H30 (30, near Mumbai, unmapped) and an inactive hub named like
   * zone 3; hub 10 is mapped to zone 1; warehouse 100 sits at hub 30, 101 has no hub.
   */
  @Before
  public void setUp() {
    jdbc.update("INSERT INTO zone (id, zone_name, latitude, longitude) VALUES"
        + " (1, 'NORTH', 28.6, 77.2), (2, 'WEST', 19.07, 72.87), (3, 'NOCOORD', NULL, NULL)");
    // Hubs 10, 20 and 40 carry the same codes as zones 1, 2 and 3. Hub 40 is inactive and hub 30
    // matches no zone name.
    jdbc.update("INSERT INTO hub (id, hub_code, latitude, longitude, is_active) VALUES"
        + " (10, 'NORTH', 28.5, 77.1, 1), (20, 'WEST', 19.1, 72.9, 1),"
        + " (30, 'H30', 19.2, 73.0, 1), (40, 'NOCOORD', 12.9, 77.6, 0)");
    // The only stored mapping at the start. Tests that resolve hub 30 by distance add a second
    // row.
    jdbc.update("INSERT INTO hub_zone_map (hub_id, zone_id) VALUES (10, 1)");
    jdbc.update("INSERT INTO Client_Ware_House (id, name, code, hub_id, latitude, longitude, is_active)"
        + " VALUES (100, 'CWH100', 'C1', 30, 19.2, 73.0, 1), (101, 'CWH101', 'C1', NULL, 19.3, 73.1, 1)");
    cwhMap.put(100, ClientWareHouse.builder().id(100).hubId(30).build());
    cwhMap.put(101, ClientWareHouse.builder().id(101).build());
    cwhMap.put(102, ClientWareHouse.builder().id(102).hubId(10).build());
  }

  /**
   * Spring's queryForObject fails unless exactly one row matches, so this also asserts the hub has
   * a single mapping row.
   */
  private Long hubZone(long hubId) {
    return jdbc.queryForObject("SELECT zone_id FROM hub_zone_map WHERE hub_id = ?", Long.class, hubId);
  }

  /**
   * The zone-to-hub map pairs zone 2 with hub 20 even though no mapping row links them; their
   * names match. Zone 3's namesake hub 40 is inactive and is left out.
   */
  @Test
  public void mapsZoneNamesHubsAndZones() {
    Map<String, Long> names = new HashMap<>();
    names.put("NORTH", 1L);
    names.put("WEST", 2L);
    names.put("NOCOORD", 3L);
    assertEquals(names, zoneService.getZoneNameToIdMap());
    assertEquals(Collections.singletonMap(10L, 1L), zoneService.getHubIdToZoneIdMap());
    Map<Long, Long> zoneToHub = new HashMap<>();
    zoneToHub.put(1L, 10L);
    zoneToHub.put(2L, 20L);
    assertEquals(zoneToHub, zoneService.getZoneIdToHubIdMap());
  }

  /**
   * The point 18.5, 73.8 is under one degree from WEST in each coordinate but about ten degrees of
   * latitude from NORTH, so zone 2 is nearest.
   */
  @Test
  public void findsNearestZoneOfPoint() {
    assertEquals(Long.valueOf(2), zoneService.getZone(
        Arrays.asList(zone(1L, 28.6, 77.2), zone(2L, 19.07, 72.87)), 18.5, 73.8).getId());
  }

  /**
   * PITSTOP 10 is found in the given map directly. Warehouse 100's hub 30 at 19.2, 73.0 is not in
   * the map, so the nearest zone, WEST, is chosen.
   */
  @Test
  public void findsZoneOfNodeFromGivenMaps() {
    Map<Long, Long> hubToZone = new HashMap<>(Collections.singletonMap(10L, 1L));
    assertEquals(Long.valueOf(1), zoneService.getZoneFromNode(NodeType.PITSTOP, 10L, cwhMap, hubToZone));
    // hub 30 is not in the map: nearest zone of the hub's location, remembered in hub_zone_map
    assertEquals(Long.valueOf(2),
        zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE, 100L, cwhMap, hubToZone));
    assertEquals(Long.valueOf(2), hubZone(30));
  }

  /**
   * Both calls reach hub 30, and hubZone would fail if two mapping rows had been written.
   */
  @Test
  public void mapsAHubOnceWhenNodesOfALoopShareIt() {
    Map<Long, Long> hubToZone = new HashMap<>();
    zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE, 100L, cwhMap, hubToZone);
    zoneService.getZoneFromNode(NodeType.PITSTOP, 30L, cwhMap, hubToZone);

    assertEquals(Long.valueOf(2), hubZone(30));
  }

  @Test
  public void findsZoneOfNodeFromDatabase() {
    // hub 30 of warehouse 100 is not mapped: nearest zone of the hub, remembered in hub_zone_map
    assertEquals("WEST", zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE, 100L).getZoneName());
    assertEquals(Long.valueOf(2), hubZone(30));
  }

  /**
   * The route starts at warehouse 100 (hub 30, nearest WEST) and ends at map-only warehouse 102,
   * whose hub 10 maps to zone 1.
   */
  @Test
  public void findsStartAndEndZoneOfTrip() {
    Map<Integer, ClientRoute> routes = Collections.singletonMap(7,
        ClientRoute.builder().id(7).startPointId(100).endPointId(102).build());
    LineHaulTripDTO trip = new LineHaulTripDTO();
    trip.setClientRouteId(7L);
    Map<Long, Long> hubToZone = Collections.singletonMap(10L, 1L);
    assertEquals(Long.valueOf(2), zoneService.getStartZoneId(trip, cwhMap, routes, hubToZone));
    assertEquals(Long.valueOf(1), zoneService.getEndZoneId(trip, cwhMap, routes, hubToZone));
  }

  @Test
  public void tripWithoutClientRouteTakesFirstAndLastStopOfItsRoute() {
    // Rows are inserted out of sequence order. The expected start zone 1 belongs to hub 10 at
    // sequence 1, so stops are ordered by sequence, not by insertion.
    jdbc.update("INSERT INTO route_plan (route_id, hub_id, sequence) VALUES (5, 20, 2), (5, 10, 1)");
    LineHaulTripDTO trip = new LineHaulTripDTO();
    trip.setClientRouteId(99L); // not among the client routes
    trip.setActualRouteId(5L);
    Map<Long, Long> hubToZone = Collections.singletonMap(10L, 1L);
    Map<Integer, ClientRoute> noRoutes = Collections.emptyMap();
    assertEquals(Long.valueOf(1), zoneService.getStartZoneId(trip, cwhMap, noRoutes, hubToZone));
    assertEquals(Long.valueOf(2), zoneService.getEndZoneId(trip, cwhMap, noRoutes, hubToZone));
    // a client route whose warehouses are not in the map: the route's stops too
    Map<Integer, ClientRoute> unknownPoints = Collections.singletonMap(99,
        ClientRoute.builder().id(99).startPointId(900).endPointId(901).build());
    assertEquals(Long.valueOf(1), zoneService.getStartZoneId(trip, cwhMap, unknownPoints, hubToZone));
    assertEquals(Long.valueOf(2), zoneService.getEndZoneId(trip, cwhMap, unknownPoints, hubToZone));
    trip.setActualRouteId(6L); // a route without stops
    assertNull(zoneService.getStartZoneId(trip, cwhMap, noRoutes, hubToZone));
  }

  @Test
  public void storedHubMappingWinsOverDistance() {
    // Hub 30 lies nearest WEST, but this stored row names zone 1, and the lookup returns NORTH.
    jdbc.update("INSERT INTO hub_zone_map (hub_id, zone_id) VALUES (30, 1)");
    assertEquals("NORTH", zoneService.getZoneFromNode(NodeType.PITSTOP, 30L).getZoneName());
  }

  @Test
  public void noZoneWithoutLocationOrHub() {
    // zones without coordinates are never chosen; a point without coordinates has no zone
    assertNull(zoneService.getZone(Collections.singletonList(zone(3L, null, null)), 19.0, 73.0));
    assertNull(zoneService.getZone(Arrays.asList(zone(1L, 28.6, 77.2)), null, 73.0));
    // a warehouse without a hub, and an unknown hub
    assertNull(zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE, 101L));
    assertNull(zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE, 101L, cwhMap, new HashMap<>()));
    assertNull(zoneService.getZoneFromNode(NodeType.PITSTOP, 77L));
    // None of the failed lookups above added a mapping row; only hub 10's original row remains.
    assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM hub_zone_map", Integer.class));
  }

  /**
   * Only id and coordinates are set, since getZone is expected to need nothing else.
   */
  private static Zone zone(Long id, Double latitude, Double longitude) {
    return Zone.builder().id(id).latitude(latitude).longitude(longitude).build();
  }
}

/*
 * Declares zone lookups: maps from zone names to ids and between hub ids and zone ids, choosing a
 * zone from a list for a coordinate, resolving a node's zone, and start and end zone ids for a
 * line-haul trip.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.indentservice.common.dto.LineHaulTripDTO;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.Zone;

import java.util.List;
import java.util.Map;

public interface ZoneService {

  Map<String, Long> getZoneNameToIdMap();

  Map<Long, Long> getHubIdToZoneIdMap();

  Map<Long, Long> getZoneIdToHubIdMap();

  Zone getZone(List<Zone> zones, Double lat, Double lng);

  /**
   * This overload works from caller-supplied warehouse and hub-to-zone maps and returns only the
   * zone id, while the overload below takes no maps and returns the Zone.
   */
  Long getZoneFromNode(NodeType nodeType, Long nodeId, Map<Integer, ClientWareHouse> cwh,
                       Map<Long, Long> hubIdToZoneMap);

  Zone getZoneFromNode(NodeType nodeType, Long nodeId);

  /**
   * The hub-to-zone map parameter has the same key and value types as getHubIdToZoneIdMap, so its
   * result can be passed in.
   */
  Long getStartZoneId(LineHaulTripDTO lineHaulDTO, Map<Integer, ClientWareHouse> cwhMap,
                      Map<Integer, ClientRoute> clientRouteMap, Map<Long, Long> hubIdToZoneMap);

  Long getEndZoneId(LineHaulTripDTO lineHaulDTO, Map<Integer, ClientWareHouse> cwhMap,
                    Map<Integer, ClientRoute> clientRouteMap, Map<Long, Long> hubIdToZoneMap);
}

/*
 * Maps hubs, client warehouses and line-haul trips to geographic zones. A node resolves to a hub
 * id: a pitstop is itself a hub, and a client warehouse carries one. That hub id is looked up in a
 * stored hub-to-zone mapping. On a miss, the hub's coordinates are matched to the nearest zone and
 * the new mapping is saved so later lookups hit it. The start and end zone methods take the hub
 * from a client route endpoint or from the first or last stop of the actual route, then run it
 * through the same lookup.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.model.Hub;
import com.dortavik.common.model.RoutePlan;
import com.dortavik.common.repository.mysql.ClientWareHouseMySQLRepository;
import com.dortavik.common.service.HubService;
import com.dortavik.common.service.RouteService;
import com.dortavik.common.util.DistanceUtils;
import com.dortavik.indentservice.common.dto.LineHaulTripDTO;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.HubZoneMap;
import com.dortavik.indentservice.common.model.Zone;
import com.dortavik.indentservice.common.repository.HubZoneMapRepository;
import com.dortavik.indentservice.common.repository.ZoneRepository;
import com.dortavik.indentservice.common.service.ZoneService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ZoneServiceImpl implements ZoneService {

  private static final Logger log = LoggerFactory.getLogger(ZoneServiceImpl.class);

  @Autowired private HubService hubService;

  @Autowired private ZoneRepository zoneRepository;

  @Autowired private HubZoneMapRepository hubZoneMapRepository;

  @Autowired private ClientWareHouseMySQLRepository clientWareHouseMySQLRepository;

  @Autowired private RouteService routeService;

  /**
   * Batch variant that reads warehouses and mappings from caller-supplied maps instead of the
   * database. Node types other than PITSTOP and CLIENT_WAREHOUSE leave hubId null and return null.
   * On a miss the computed mapping is both saved and put into hubIdToZoneIdMap, so the caller's
   * map changes. The next call for that hub then returns from the map without a hub or zone query.
   */
  @Override
  public Long getZoneFromNode(
      NodeType nodeType,
      Long nodeId,
      Map<Integer, ClientWareHouse> clientWareHouseMap,
      Map<Long, Long> hubIdToZoneIdMap) {
    Long hubId = null;
    switch (nodeType) {
      case PITSTOP:
        hubId = nodeId;
        break;
      case CLIENT_WAREHOUSE:
        // Warehouses are keyed by Integer, so the Long node id is narrowed with intValue.
        ClientWareHouse clientWareHouse = clientWareHouseMap.get(nodeId.intValue());
        if (null != clientWareHouse && null != clientWareHouse.getHubId()) {
          hubId = clientWareHouse.getHubId().longValue();
        }
    }
    if (null != hubId) {
      Long zoneId = hubIdToZoneIdMap.get(hubId);
      if (null != zoneId) {
        return zoneId;
      }

      Hub hub = hubService.getHubDetailsById(hubId.intValue());
      if (null != hub) {
        Zone zone =
            getZone(
                hub.getLatitude(),
                hub.getLongitude());
        if (null != zone) {
          HubZoneMap newHubZoneMap = HubZoneMap.builder().hubId(hubId).zoneId(zone.getId()).build();
          hubZoneMapRepository.save(newHubZoneMap);
          hubIdToZoneIdMap.put(hubId, zone.getId());
          return zone.getId();
        }
      }
    }
    return null;
  }

  /**
   * Database variant: the warehouse and mapping come from repositories, and a mapping saved here
   * is found by findByHubId on later calls; nothing is cached in memory.
   */
  @Override
  public Zone getZoneFromNode(NodeType nodeType, Long nodeId) {
    Long hubId = null;
    switch (nodeType) {
      case PITSTOP:
        hubId = nodeId;
        break;
      case CLIENT_WAREHOUSE:
        ClientWareHouse clientWareHouse =
            clientWareHouseMySQLRepository.findById(nodeId.intValue());
        if (null != clientWareHouse && null != clientWareHouse.getHubId()) {
          hubId = clientWareHouse.getHubId().longValue();
        }
    }
    if (null != hubId) {
      HubZoneMap hubZoneMap = hubZoneMapRepository.findByHubId(hubId);
      if (null != hubZoneMap) {
        return zoneRepository.findById(hubZoneMap.getZoneId());
      }

      Hub hub = hubService.getHubDetailsById(hubId.intValue());
      if (null != hub) {
        Zone zone =
            getZone(
                hub.getLatitude(),
                hub.getLongitude());
        if (null != zone) {
          HubZoneMap newHubZoneMap = HubZoneMap.builder().hubId(hubId).zoneId(zone.getId()).build();
          hubZoneMapRepository.save(newHubZoneMap);
          return zone;
        }
      }
    }
    return null;
  }

  @Override
  public Map<String, Long> getZoneNameToIdMap() {
    // Zone names become keys, so two zones sharing a name make toMap throw IllegalStateException.
    return getZone().stream().collect(Collectors.toMap(Zone::getZoneName, Zone::getId));
  }

  private List<Zone> getZone() {
    return zoneRepository.findAll();
  }

  @Override
  public Map<Long, Long> getHubIdToZoneIdMap() {
    // Loads every stored mapping into the shape the batch getZoneFromNode and the start/end
    // methods take as their cache; a hub id stored twice makes toMap throw.
    List<HubZoneMap> hubZoneMapList = hubZoneMapRepository.findAll();
    return hubZoneMapList.stream()
        .collect(Collectors.toMap(HubZoneMap::getHubId, HubZoneMap::getZoneId));
  }

  @Override
  public Map<Long, Long> getZoneIdToHubIdMap() {
    // Zones are paired with hubs only by exact equality of zone name and active hub name; zones
    // without such a hub are left out.
    Map<String, Long> hubNameToIdMap = hubService.getAllActiveHubNameToIdMap();
    List<Zone> zones = getZone();

    Map<Long, Long> zoneIdToHubIdMap = new HashMap<>();

    for (Zone zone : zones) {
      Long hubId = hubNameToIdMap.get(zone.getZoneName());
      if (null != hubId) {
        zoneIdToHubIdMap.put(zone.getId(), hubId);
      }
    }

    return zoneIdToHubIdMap;
  }

  /**
   * Reads all zones on each call, so every mapping miss costs a full zone load.
   */
  private Zone getZone(Double latitude, Double longitude) {
    List<Zone> zoneList = getZone();
    return getZone(zoneList, latitude, longitude);
  }

  /**
   * Linear nearest-zone search by DistanceUtils.distance. Missing input coordinates give null, and
   * so does a list where no zone has coordinates. The strict comparison keeps the first of equally
   * near zones: with distances 5, 3, 3 the second zone wins.
   */
  @Override
  public Zone getZone(List<Zone> zoneList, Double latitude, Double longitude) {
    if (null == latitude || null == longitude) {
      return null;
    }
    Double minDistance = Double.MAX_VALUE;
    Zone nearestZone = null;
    for (Zone zone : zoneList) {
      if (null == zone.getLatitude() || null == zone.getLongitude()) {
        continue;
      }
      double distance =
          DistanceUtils.distance(
              latitude,
              longitude,
              zone.getLatitude().doubleValue(),
              zone.getLongitude().doubleValue());
      if (distance < minDistance) {
        nearestZone = zone;
        minDistance = distance;
      }
    }
    return nearestZone;
  }

  /**
   * Tries the client route's start warehouse first, then the first stop of the actual route. For
   * client route 7 starting at warehouse 12 with hub 3, the result is hubIdToZoneIdMap[3] if
   * present, otherwise the database lookup's zone. A hub that resolves to no zone falls through to
   * the route-plan step.
   */
  @Override
  public Long getStartZoneId(
      LineHaulTripDTO lineHaulTripDTO,
      Map<Integer, ClientWareHouse> clientWareHouseMap,
      Map<Integer, ClientRoute> clientRouteMap,
      Map<Long, Long> hubIdToZoneIdMap) {

    if (null != lineHaulTripDTO.getClientRouteId()
        && null != clientRouteMap.get(lineHaulTripDTO.getClientRouteId().intValue())
        && null != clientWareHouseMap.get(
            clientRouteMap.get(lineHaulTripDTO.getClientRouteId().intValue()).getStartPointId())) {
      Integer hubId =
          clientWareHouseMap
              .get(
                  clientRouteMap
                      .get(lineHaulTripDTO.getClientRouteId().intValue())
                      .getStartPointId())
              .getHubId();
      if (null != hubId) {
        if (null != hubIdToZoneIdMap.get(hubId.longValue())) {
          return hubIdToZoneIdMap.get(hubId.longValue());
        } else {
          // This uses the database variant, which saves a new mapping but does not add it to
          // hubIdToZoneIdMap.
          Zone zone = getZoneFromNode(NodeType.PITSTOP, hubId.longValue());
          if (null != zone) {
            return zone.getId();
          }
        }
      }
    }

    if (null != lineHaulTripDTO.getActualRouteId()) {
      List<RoutePlan> routePlanList =
          routeService.getRouteSequence(lineHaulTripDTO.getActualRouteId().intValue());
      if (!CollectionUtils.isEmpty(routePlanList)) {
        // Index 0 of the route sequence is taken as the trip's start hub.
        RoutePlan startRoutePlan = routePlanList.get(0);
        Integer hubId = startRoutePlan.getHubId();
        if (null != hubId) {
          if (null != hubIdToZoneIdMap.get(hubId.longValue())) {
            return hubIdToZoneIdMap.get(hubId.longValue());
          } else {
            Zone zone = getZoneFromNode(NodeType.PITSTOP, hubId.longValue());
            if (null != zone) {
              return zone.getId();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Mirrors getStartZoneId with the client route's end point and the last route stop, in the same
   * lookup and fallback order.
   */
  @Override
  public Long getEndZoneId(
      LineHaulTripDTO lineHaulTripDTO,
      Map<Integer, ClientWareHouse> clientWareHouseMap,
      Map<Integer, ClientRoute> clientRouteMap,
      Map<Long, Long> hubIdToZoneIdMap) {

    if (null != lineHaulTripDTO.getClientRouteId()
        && null != clientRouteMap.get(lineHaulTripDTO.getClientRouteId().intValue())
        && null != clientWareHouseMap.get(
            clientRouteMap.get(lineHaulTripDTO.getClientRouteId().intValue()).getEndPointId())) {
      Integer hubId =
          clientWareHouseMap
              .get(
                  clientRouteMap.get(lineHaulTripDTO.getClientRouteId().intValue()).getEndPointId())
              .getHubId();
      if (null != hubId) {
        if (null != hubIdToZoneIdMap.get(hubId.longValue())) {
          return hubIdToZoneIdMap.get(hubId.longValue());
        } else {
          Zone zone = getZoneFromNode(NodeType.PITSTOP, hubId.longValue());
          if (null != zone) {
            return zone.getId();
          }
        }
      }
    }

    if (null != lineHaulTripDTO.getActualRouteId()) {
      List<RoutePlan> routePlanList =
          routeService.getRouteSequence(lineHaulTripDTO.getActualRouteId().intValue());
      if (!CollectionUtils.isEmpty(routePlanList)) {
        // The isEmpty check above keeps size() - 1 from being -1.
        RoutePlan endRoutePlan = routePlanList.get(routePlanList.size() - 1);
        Integer hubId = endRoutePlan.getHubId();
        if (null != hubId) {
          if (null != hubIdToZoneIdMap.get(hubId.longValue())) {
            return hubIdToZoneIdMap.get(hubId.longValue());
          } else {
            Zone zone = getZoneFromNode(NodeType.PITSTOP, hubId.longValue());
            if (null != zone) {
              return zone.getId();
            }
          }
        }
      }
    }
    return null;
  }
}

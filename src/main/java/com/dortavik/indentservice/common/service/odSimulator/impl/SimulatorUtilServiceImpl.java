/*
 * Supplies lookup and formatting helpers for simulating line-haul indents: client-code checks,
 * per-day forecast counts, default placement times, lane and client-route resolution, trip codes
 * and Quartz cron scheduling. Lanes are identified by accessory rule ids, and accessory rule trip
 * criteria link them to client routes. Several lookups cache their results in instance maps,
 * including null results. Those maps live as long as the service bean and are never cleared, so
 * data changed later in the database is not seen. Times of day and cron fields are computed at the
 * fixed +05:30 offset.
 */
package com.dortavik.indentservice.common.service.odSimulator.impl;

import com.dortavik.common.enums.ClientType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Client;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.Route;
import com.dortavik.common.repository.mysql.ClientMySQLRepository;
import com.dortavik.common.repository.mysql.ClientRouteMySqlRepository;
import com.dortavik.common.repository.mysql.RouteMySQLRepository;
import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.model.odSimulator.AccessoryRule;
import com.dortavik.indentservice.common.model.odSimulator.AccessoryRuleTripCriteria;
import com.dortavik.indentservice.common.model.odSimulator.LineHaulTrip;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;
import com.dortavik.indentservice.common.repository.ODSimulator.AccessoryRuleRepository;
import com.dortavik.indentservice.common.repository.ODSimulator.AccessoryRuleTripCriteriaRepository;
import com.dortavik.indentservice.common.repository.ODSimulator.LineHaulTripRepository;
import com.dortavik.indentservice.common.service.odSimulator.SimulatorUtilService;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SimulatorUtilServiceImpl implements SimulatorUtilService {

  private static final Logger log = LoggerFactory.getLogger(SimulatorUtilServiceImpl.class);

  @Autowired
  private LineHaulTripRepository lineHaulTripRepository;

  @Autowired
  private AccessoryRuleTripCriteriaRepository accessoryRuleTripCriteriaRepository;

  @Autowired
  private AccessoryRuleRepository accessoryRuleRepository;

  @Autowired
  private ClientRouteMySqlRepository clientRouteMySqlRepository;

  @Autowired
  private ClientMySQLRepository clientMySQLRepository;

  @Autowired
  private RouteMySQLRepository routeMySQLRepository;

  /**
   * Fallback placement time as millis after midnight; 25200000 ms is 07:00.
   */
  private static final Long DEFAULT_PLACEMENT_MILLIS = 25200000L;
  /**
   * Placement cache key: vehicle type, client code, lane id and day of week, joined by colons.
   */
  private static final String PLACEMENT_MILLIS_CACHE_KEY = "%s:%s:%d:%d";
  private static final String CLIENT_CODE_ROUTE_ID_CACHE_KEY = "%s:%d";
  /**
   * Caches averaged placement millis per key; empty results are stored as the default so they are
   * not queried again.
   */
  private Map<String, Long> placementMillisMap = new HashMap<>();
  /**
   * Values may be null, meaning no lane was found; lookups use containsKey so a cached null is
   * returned without re-querying.
   */
  private Map<Long, Long> clientRouteIdToLaneIdMap = new HashMap<>();
  private Map<Long, Long> routeIdToLaneIdMap = new HashMap<>();
  private Map<String, Long> clientCodeRouteIdToClientRouteIdMap = new HashMap<>();
  /**
   * Filled from the full client table on the first client-code check; it is reloaded on each call
   * while it stays empty.
   */
  private Map<String, Long> clientCodeToClientIdMap = new HashMap<>();

  private static final String CLIENT_CODE_ECOM = "AMZ";
  private static final String CLIENT_CODE_TRF = "BTRF";
  private static final String CLIENT_CODE_ZOOM = "RZM";
  private static final String CLIENT_CODE_GREEN = "AMUL";
  private static final String CLIENT_CODE_INDUSTRIAL = "HRO";

  @Override
  public Long getPlacementMillisRandom(BusinessType businessType) {
    if (BusinessType.INDUSTRIAL.equals(businessType)) {
      final Long ONE_HOUR_MILLIS = 60 * 60 * 1000L; // 1 hour
      final Long hours;
      if (ThreadLocalRandom.current().nextLong(1, 11) < 5) {
        hours = ThreadLocalRandom.current().nextLong(6, 21);
      } else {
        hours = ThreadLocalRandom.current().nextLong(20, 31) % 24;
      }
      return hours * ONE_HOUR_MILLIS;
    }
    return DEFAULT_PLACEMENT_MILLIS;
  }

  @Override
  public String getClientCodeSafe(String clientCode, BusinessType businessType, int rowNumber) {

    // Duplicate codes keep the first client's id; without the merge function, toMap would throw on
    // duplicates.
    if (clientCodeToClientIdMap.isEmpty()) {
      List<Client> clientList = (List<Client>) clientMySQLRepository.findAll();
      clientCodeToClientIdMap = clientList.stream().collect(
          Collectors.toMap(Client::getCode, c -> c.getId().longValue(), (c1, c2) -> {
            log.info("duplicate client code {}, {}", c1, c2);
            return c1;
          }));
    }

    // Unknown codes, including null, fall back to a fixed code per business type; any other type
    // gets the ECOM code.
    if (clientCodeToClientIdMap.containsKey(clientCode)) {
      return clientCode;
    } else {
      System.out.println("issue with client code on row i: " + rowNumber + " : " + clientCode);
      switch (businessType) {
        case ECOM:
          return CLIENT_CODE_ECOM;
        case TRF:
          return CLIENT_CODE_TRF;
        case RZM:
          return CLIENT_CODE_ZOOM;
        case GREEN:
          return CLIENT_CODE_GREEN;
        case INDUSTRIAL:
          return CLIENT_CODE_INDUSTRIAL;
        default:
          return CLIENT_CODE_ECOM;
      }
    }
  }

  @Override
  public String getClientCodeUnSafe(String clientCode, BusinessType businessType, int rowNumber) {

    if (clientCodeToClientIdMap.isEmpty()) {
      List<Client> clientList = (List<Client>) clientMySQLRepository.findAll();
      clientCodeToClientIdMap = clientList.stream().collect(
          Collectors.toMap(Client::getCode, c -> c.getId().longValue(), (c1, c2) -> {
            log.info("duplicate client code {}, {}", c1, c2);
            return c1;
          }));
    }

    if (clientCodeToClientIdMap.containsKey(clientCode)) {
      return clientCode;
    } else {
      return null;
    }
  }


  @Override
  public Double getIndentCount(DemandForecastWbEntry demandForecastWbEntry, int dayOfWeek) {
    String indentCount = null;
    switch (dayOfWeek) {
      case 1:
        indentCount = demandForecastWbEntry.getMonday();
        break;
      case 2:
        indentCount = demandForecastWbEntry.getTuesday();
        break;
      case 3:
        indentCount = demandForecastWbEntry.getWednesday();
        break;
      case 4:
        indentCount = demandForecastWbEntry.getThursday();
        break;
      case 5:
        indentCount = demandForecastWbEntry.getFriday();
        break;
      case 6:
        indentCount = demandForecastWbEntry.getSaturday();
        break;
      case 7:
        indentCount = demandForecastWbEntry.getSunday();
        break;
      default:
        break;
    }
    if (null != indentCount) {
      try {
        return Double.parseDouble(indentCount);
      } catch (Exception ex) {
        return 0.0D;
      }
    }
    return 0.0D;
  }

  @Override
  public Long getPlacementMillis(VehicleType vehicleType, String clientCode, Long laneId,
      int dayOfWeek) {
    // returns the time in millis of the day when default placement of indent should take place

    if (null == clientCode || null == vehicleType) {
      return DEFAULT_PLACEMENT_MILLIS;
    }
    // caching
    String key =
        String.format(PLACEMENT_MILLIS_CACHE_KEY, vehicleType, clientCode, laneId, dayOfWeek);
    if (placementMillisMap.containsKey(key)) {
      return placementMillisMap.get(key);
    }

    // Only line-haul trips on client routes tied to this lane through active criteria are
    // considered.
    List<Long> clientRouteIdList = getClientRouteIdList(clientCode, laneId);
    List<LineHaulTrip> lineHaulTripList =
        lineHaulTripRepository.findByVehicleTypeAndClientCodeAndClientRouteIdIn(
            vehicleType, clientCode, clientRouteIdList);
    // filter for day of week as well
    List<DateTime> placementTimestampList =
        lineHaulTripList.stream().map(LineHaulTrip::getPlacementTimestamp)
            .filter(t -> (dayOfWeek == t.getDayOfWeek())).collect(Collectors.toList());
    if (placementTimestampList.isEmpty()) {
      placementMillisMap.put(key, DEFAULT_PLACEMENT_MILLIS);
      return DEFAULT_PLACEMENT_MILLIS;
    }
    // Each timestamp is converted to +05:30 before taking millis of day. For example, placements
    // at 06:00 and 08:00 give (21600000 + 28800000) / 2 = 25200000, which is 07:00.
    Long netMillisOfDay = placementTimestampList.stream()
        .mapToLong(t -> t.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).getMillisOfDay())
        .sum();
    placementMillisMap.put(key, netMillisOfDay / placementTimestampList.size());
    return netMillisOfDay / placementTimestampList.size();
  }

  @Override
  public Long getLaneIdFromClientRouteId(Long clientRouteId) {
    // returns the laneId using clientRouteId
    if (null == clientRouteId) {
      return null;
    }

    if (clientRouteIdToLaneIdMap.containsKey(clientRouteId)) {
      return clientRouteIdToLaneIdMap.get(clientRouteId);
    }

    // The lane id returned is the accessory rule id of the first active criterion that has one;
    // criteria with a null rule id are skipped.
    List<AccessoryRuleTripCriteria> accessoryRuleTripCriteriaList =
        accessoryRuleTripCriteriaRepository.findByClientRouteIdAndIsActiveIsTrue(clientRouteId);
    List<Long> accessoryIdList = accessoryRuleTripCriteriaList.stream()
        .filter(ar -> null != ar.getAccessoryRuleId()).map(AccessoryRuleTripCriteria::getAccessoryRuleId).collect(Collectors.toList());
    if (accessoryIdList.size() > 0) {
      clientRouteIdToLaneIdMap.put(clientRouteId, accessoryIdList.get(0));
      return accessoryIdList.get(0);
    }

    // The miss is cached as null, so later calls for this client route return null without
    // querying.
    clientRouteIdToLaneIdMap.put(clientRouteId, null);
    return null;
  }

  @Override
  public void updateRouteLaneMap(Long routeId, Long laneId) {
    routeIdToLaneIdMap.put(routeId, laneId);
  }

  @Override
  public Long getLaneIdFromRouteId(Long routeId) {

    if (null == routeId) {
      return null;
    }

    if (routeIdToLaneIdMap.containsKey(routeId)) { //NOTE: this caching ensures that lanes is
      // consistent
      return routeIdToLaneIdMap.get(routeId);
    }

    // Loads every client route and filters in memory. Only active, auto-created routes whose route
    // id matches compared as ints are kept, and the client is ignored.
    List<ClientRoute> clientRouteList = (List<ClientRoute>) clientRouteMySqlRepository.findAll();
    List<Long> clientRouteIdList =
        clientRouteList.stream().filter(cr -> cr.getIsActive() && cr.getAutoCreated()
            && routeId.intValue() == cr.getRouteId().intValue())
            .map(cr -> cr.getId().longValue()).collect(Collectors.toList());

    // consider all potential clientRouteIdList to get potential accessory_id
    List<AccessoryRuleTripCriteria> accessoryRuleTripCriteriaList =
        accessoryRuleTripCriteriaRepository.findByClientRouteIdInAndIsActiveIsTrue(clientRouteIdList);

    if (accessoryRuleTripCriteriaList.size() > 0) {
      // The first matching criterion decides the lane, so the result depends on the order the
      // repository returns.
      routeIdToLaneIdMap.put(routeId, accessoryRuleTripCriteriaList.get(0).getAccessoryRuleId());
      return accessoryRuleTripCriteriaList.get(0).getAccessoryRuleId();
    }
    routeIdToLaneIdMap.put(routeId, null);
    return null;
  }

  /**
   * Size must be non-null. Only "22" maps to a 22 type and any other size maps to 32. A client
   * type other than DRY, including null, selects the reefer variant.
   */
  private VehicleType deriveVehicleType(String size, ClientType clientType) {
    // to get vehicle type given its size combined with client type information
    if (ClientType.DRY == clientType) {
      if (size.equals("22")) {
        return VehicleType.TYPE_22;
      } else {
        return VehicleType.TYPE_32;
      }
    } else {
      if (size.equals("22")) {
        return VehicleType.TYPE_22_REEFER;
      } else {
        return VehicleType.TYPE_32_REEFER;
      }
    }
  }

  @Override
  public Long getClientRouteId(String clientCode, Long laneId) {
    // returns the client route id given client code and lane id
    List<Long> clientRouteIdList = getClientRouteIdList(clientCode, laneId);
    if (!clientRouteIdList.isEmpty()) {
      return clientRouteIdList.get(0);
    } else {
      return null;
    }
  }

  @Override
  public Long getClientRouteId(Long routeId, String clientCode) {
    // returns the client route id given clientCode and routeId

    if (null == routeId || null == clientCode) {
      log.error("null value supplied to getClientRouteId. routeId {} clientCode {}", routeId, clientCode);
      return null;
    }

    // caching
    String key = String.format(CLIENT_CODE_ROUTE_ID_CACHE_KEY, clientCode, routeId);
    if (clientCodeRouteIdToClientRouteIdMap.containsKey(key)) {
      return clientCodeRouteIdToClientRouteIdMap.get(key);
    }

    Client client = clientMySQLRepository.findByCode(clientCode);
    if (null == client) {
      log.error("Client code does not exists {}", clientCode);
      // An unknown client is cached as null so repeated rows do not hit the database again.
      clientCodeRouteIdToClientRouteIdMap.put(key, null);
      return null;
    }

    List<ClientRoute> clientRouteList =
        clientRouteMySqlRepository.findByClientIdAndRouteIdAndAutoCreatedTrueAndIsActiveTrue(
            client.getId(), routeId.intValue());

    if (!clientRouteList.isEmpty()) {
      clientCodeRouteIdToClientRouteIdMap.put(key, clientRouteList.get(0).getId().longValue());
      return clientRouteList.get(0).getId().longValue();
    } else {
      clientCodeRouteIdToClientRouteIdMap.put(key, null);
      return null;
    }

  }

  /**
   * Resolves the client by code, takes the active accessory rule with id laneId, and collects the
   * client's active auto-created client routes. It then returns the client route ids of active
   * criteria that join the two. An unknown client gives an empty list, and a route linked by
   * several criteria can appear more than once.
   */
  private List<Long> getClientRouteIdList(String clientCode, Long laneId) {
    Client client = clientMySQLRepository.findByCode(clientCode);
    if (null == client) {
      return Collections.emptyList();
    }
    List<AccessoryRule> accessoryRules = accessoryRuleRepository.findByIdAndIsActiveIsTrue(laneId);
    List<Long> accessoryRuleIdList =
        accessoryRules.stream().map(AccessoryRule::getId).collect(Collectors.toList());
    List<ClientRoute> clientRouteList =
        clientRouteMySqlRepository.findByClientIdAndIsActiveAndAutoCreatedTrue(
            client.getId(), true);
    List<Long> clientRouteIdList =
        clientRouteList.stream().map(c -> c.getId().longValue()).collect(Collectors.toList());
    List<AccessoryRuleTripCriteria> accessoryRuleTripCriteriaList =
        accessoryRuleTripCriteriaRepository
            .findByAccessoryRuleIdInAndClientRouteIdInAndIsActiveIsTrue(accessoryRuleIdList,
                clientRouteIdList);
    return accessoryRuleTripCriteriaList.stream()
        .map(AccessoryRuleTripCriteria::getClientRouteId).collect(Collectors.toList());
  }

  @Override
  public String cronExpressionFromJodaDateTime(DateTime dateTime) {
    // this is used to create a cron expression used in quartz to schedule a job
    DateTime istDateTime = dateTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30));

    return String.format(
        "0 %d %d %d %d ? %d",
        istDateTime.getMinuteOfHour(),
        istDateTime.getHourOfDay(),
        istDateTime.getDayOfMonth(),
        istDateTime.getMonthOfYear(),
        istDateTime.getYear());
  }

  @Override
  public String generateTripCode(SimulatedLineHaulTrip lineHaulTrip) {
    // The year and day-month in the code come from the current time at +05:30, not from the trip's
    // own timestamps.
    DateTime currentTimestamp = DateTime.now(DateTimeZone.forOffsetHoursMinutes(5, 30));

    if (null == lineHaulTrip.getActualRouteId()) {
      return null;
    }

    // A route already attached to the trip is used directly; otherwise it is loaded by the actual
    // route id.
    Route actualRoute = lineHaulTrip.getActualRoute();

    if (null == actualRoute) {
      List<Route> routeList = routeMySQLRepository.findByIdIn(Arrays.asList(lineHaulTrip.getActualRouteId().intValue()));
      if(!routeList.isEmpty()) {
        actualRoute = routeList.get(0);
      }
    }

    if (null != actualRoute) {
      // A non-empty via is appended, for example route name "A-B" with via "C" gives "A-B(via C)".
      String actualRouteName =
          StringUtils.isEmpty(actualRoute.getVia()) ?
              actualRoute.getRouteName() :
              String.format("%s(via %s)", actualRoute.getRouteName(), actualRoute.getVia());

      // Produces year|ddMM|clientCode|routeName|tripId, with day before month, each padded to two
      // digits.
      return String.format("%d|%02d%02d|%s|%s|%d",
          currentTimestamp.getYear(),
          currentTimestamp.getDayOfMonth(),
          currentTimestamp.getMonthOfYear(),
          lineHaulTrip.getClientCode(),
          actualRouteName,
          lineHaulTrip.getId()
      );
    }
    return null;
  }

  @Override
  public DateTime nextValidTimestamp(String cronExpressionString, DateTime
      thresholdTimestamp) {
    try {
      CronExpression cronExpression = new CronExpression(cronExpressionString);
      // The expression is evaluated in the "IST" zone, so its hour fields line up with the +05:30
      // fields written by cronExpressionFromJodaDateTime.
      cronExpression.setTimeZone(TimeZone.getTimeZone("IST"));
      Date nextValidDate = cronExpression.getNextValidTimeAfter(thresholdTimestamp.toDate());
      // Quartz returns null when no firing time follows the threshold, such as a one-shot
      // expression whose time has passed, and that null is passed through.
      return (null != nextValidDate ? new DateTime(nextValidDate) : null);
    } catch (ParseException ignored) {
      // An unparseable expression is logged with its stack trace and gives null instead of
      // throwing.
      log.error("Invalid Cron : {}", cronExpressionString, ignored);
      return null;
    }
  }
}

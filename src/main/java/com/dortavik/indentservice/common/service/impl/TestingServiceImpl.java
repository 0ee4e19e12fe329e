/*
 * Replays a fixed window of raised indent trips against the stored vehicle supply, one request at
 * a time, and records a validity result for each. Trips and schedule-plan requests are merged into
 * one list ordered by reference time. For each request, getSupply picks a vehicle by ranking hubs
 * and then choosing the shortest reachable turnaround. updateValidityDto fills in distances and
 * timings, and updateSupply saves the vehicle at its destination with a later availability.
 * Because those saves change what later getSupply calls find, the processing order affects every
 * later assignment.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.model.SchedulePlan;
import com.dortavik.common.repository.mysql.SchedulePlanMySQLRepository;
import com.dortavik.common.service.ClientWareHouseService;
import com.dortavik.indentservice.common.dto.RequestTypeDto;
import com.dortavik.indentservice.common.dto.ValidityDto;
import com.dortavik.indentservice.common.enums.CwhType;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.ValidityStatusType;
import com.dortavik.indentservice.common.model.CurrentDemand;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.model.NodeWaiting;
import com.dortavik.indentservice.common.model.VehicleSupply;
import com.dortavik.indentservice.common.model.Zone;
import com.dortavik.indentservice.common.repository.CurrentDemandRepository;
import com.dortavik.indentservice.common.repository.IndentTripRepository;
import com.dortavik.indentservice.common.repository.NodeWaitingRepository;
import com.dortavik.indentservice.common.repository.VehicleSupplyRepository;
import com.dortavik.indentservice.common.service.DemandSupplyService;
import com.dortavik.indentservice.common.service.TestingService;
import com.dortavik.indentservice.common.service.ValidityTestTableService;
import com.dortavik.indentservice.common.service.ZoneService;
import com.dortavik.indentservice.common.util.BaseUtils;

import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class TestingServiceImpl implements TestingService {

  /**
   * Trips whose client equals this code or the next one are left out of the replay.
   */
  private static final String BTRF = "BTRF";
  private static final String MTRF = "MTRF";
  /**
   * When placement is flexible, these hours widen the supply cutoff and push the computed vehicle
   * start time later.
   */
  private static final Integer MAX_FLEXIBLE_BUFFER_HOURS = 4;
  /**
   * Supply search and zone demand lookups always use this type, whatever type the request carries.
   */
  private static final VehicleType DEFAULT_VEHICLE_TYPE = VehicleType.TYPE_32;
  /**
   * A regular request's reference time is set this many hours before its placement time.
   */
  private static final Integer SCHEDULE_PLAN_CALL_BEFORE_TIME_IN_HOURS = 6;
  /**
   * Every call in testDemandSupply passes this false value, so the flexible buffer adds zero hours
   * on those paths.
   */
  private static final Boolean FLEXIBLE_PLACEMENT_TIME = false;

  @Autowired
  private DemandSupplyService demandSupplyService;

  @Autowired
  private IndentTripRepository indentTripRepository;

  @Autowired
  private CurrentDemandRepository currentDemandRepository;

  @Autowired
  private ValidityTestTableService validityTestTableService;

  @Autowired
  private VehicleSupplyRepository vehicleSupplyRepository;

  @Autowired
  private SchedulePlanMySQLRepository schedulePlanMySQLRepository;

  @Autowired
  private ZoneService zoneService;

  @Autowired
  private NodeWaitingRepository nodeWaitingRepository;

  @Autowired
  private ClientWareHouseService clientWareHouseService;

  @Override
  public void testDemandSupply() {
    // Both bounds are the start of day in a +05:30 offset, and the query widens them by one
    // millisecond on each side so trips raised exactly at either bound are kept.
    DateTime startDateTime = new DateTime(1488133800000L).withZone(DateTimeZone.forOffsetHoursMinutes(5,30))
        .withTimeAtStartOfDay();
    DateTime endDateTime = new DateTime(1488565800000L).withZone(DateTimeZone.forOffsetHoursMinutes(5,30))
        .withTimeAtStartOfDay();

    System.out.println("********** starting test from date " + startDateTime + " to " + endDateTime + " *****\n");

    List<IndentTrip> indentTripsDataSet =  indentTripRepository.findByRaisedAtBetween(startDateTime.minusMillis(1), endDateTime.plusMillis(1));

    // Drops trips with any null field the later code dereferences, the two excluded clients, and
    // every type other than TYPE_32.
    List<IndentTrip> indentTrips = indentTripsDataSet.stream().filter(i ->
        null != i
            && null != i.getRaisedAt() && null != i.getIndentTripId() && null != i.getPlacementTime()
            && null != i.getClient() && !BTRF.equals(i.getClient()) && !MTRF.equals(i.getClient())
            && null != i.getVehicleType() && i.getVehicleType().equals(VehicleType.TYPE_32)).collect(Collectors.toList());

    Map<Long, List<SchedulePlan>> dateToSchedulePlanListMap = getDateToSchedulePlanListMap(startDateTime, endDateTime);

    Map<Long, SchedulePlan> schedulePlanMap = getSchedulePlanMap(dateToSchedulePlanListMap);

    // Collectors.toMap throws IllegalStateException if two kept trips share an id.
    Map<Long, IndentTrip> indentTripMap = indentTrips.stream().collect(Collectors.toMap(i -> i.getIndentTripId().longValue(), Function.identity()));

    // The result is ordered by reference time, so supply moved by an earlier request is what a
    // later request sees.
    List<RequestTypeDto> requestSequence = getRequestSequence(indentTrips, dateToSchedulePlanListMap);

    int i = 1;
    for(RequestTypeDto requestTypeDto : requestSequence) {

      log.info("processing {} indent out of {}", i, indentTrips.size());
      i++;

      ValidityDto validityDto = null;

      switch (requestTypeDto.getRequestType()) {
        case ADHOC: {
          IndentTrip indentTrip = indentTripMap.get(requestTypeDto.getId());
          // Only an OK status leads to supply assignment, but a non-OK dto is still saved below
          // with the status it was given.
          validityDto = demandSupplyService.isIndentValid(indentTrip);
          if(validityDto.getStatus().equals(ValidityStatusType.OK)) {
              // The search for a vehicle starts from the trip's start warehouse, and the trip's
              // raise time serves as the moment the vehicle sets off.
              VehicleSupply vehicleSupply = getSupply(requestTypeDto.getPlacementTime(),
                  FLEXIBLE_PLACEMENT_TIME , NodeType.CLIENT_WAREHOUSE, indentTrip.getStartPoint().longValue(),  requestTypeDto.getRequestType(), requestTypeDto.getRefDateTime());
              // This must run before updateSupply, which reads the timings and start time written
              // here.
              updateValidityDto(validityDto, vehicleSupply, requestTypeDto.getRequestType(),
                  FLEXIBLE_PLACEMENT_TIME, validityDto.getOriginZoneId(), validityDto.getDestinationZoneId(),NodeType.CLIENT_WAREHOUSE, indentTrip.getStartPoint().longValue(),
                    NodeType.CLIENT_WAREHOUSE, indentTrip.getEndPoint().longValue(),indentTrip.getPlacementTime());
              updateSupply(validityDto, vehicleSupply);
              // Only the ad hoc path counts fulfilled demand; the regular path below skips it.
              updateDemand(validityDto, vehicleSupply);
          }
          break;
        }
        case REGULAR: {
          SchedulePlan schedulePlan =  schedulePlanMap.get(requestTypeDto.getId());
          VehicleSupply vehicleSupply = getSupply(requestTypeDto.getPlacementTime(), FLEXIBLE_PLACEMENT_TIME,
              NodeType.CLIENT_WAREHOUSE, schedulePlan.getStartPointId().longValue(), requestTypeDto.getRequestType(), requestTypeDto.getRefDateTime());
          // Regular requests get no validity check, so the dto is built from the plan's own id,
          // client and vehicle type.
          validityDto = ValidityDto.builder()
              .schedulePlanId(schedulePlan.getId().longValue())
              .requestType(RequestType.REGULAR)
              .client(schedulePlan.getClient())
              .vehicleType(schedulePlan.getActVehicleType()).build();
          // With no vehicle the status stays unset here, and updateValidityDto then sets
          // VEHICLE_NOT_AVAILABLE.
          if(null != vehicleSupply) {
            validityDto.setStatus(ValidityStatusType.OK);
            validityDto.setValid(true);
          }

          // Zones come from the node lookup here, and a missing zone leaves its id null.
          Zone originZone = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE, schedulePlan.getStartPointId().longValue());
          Zone destinationZone = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE, schedulePlan.getEndPointId().longValue());
          Long originZoneId = null != originZone ? originZone.getId() : null;
          Long destinationZoneId = null != destinationZone ? destinationZone.getId() : null;
          updateValidityDto(validityDto, vehicleSupply, requestTypeDto.getRequestType(),
              FLEXIBLE_PLACEMENT_TIME, originZoneId, destinationZoneId,NodeType.CLIENT_WAREHOUSE, schedulePlan.getStartPointId().longValue(),
              NodeType.CLIENT_WAREHOUSE, schedulePlan.getEndPointId().longValue(), requestTypeDto.getPlacementTime());
          updateSupply(validityDto, vehicleSupply);
          break;
        }
      }
      // The dto stays null only for a request type neither case handles, and then nothing is
      // saved.
      if(null != validityDto) {
        validityTestTableService.saveValidityDto(validityDto, null);
      }
    }
  }

  /**
   * Fills timing and distance fields only when a vehicle was found; dry run means the leg from the
   * vehicle's node to the origin warehouse.
   */
  private void updateValidityDto(ValidityDto validityDto, VehicleSupply vehicleSupply,
                                 RequestType requestType, Boolean placementTimeFlexible,
                                 Long originZoneId, Long destinationZoneId,
                                 NodeType originNodeType, Long originNodeId, NodeType destinationNodeType,
                                 Long destinationNodeId, DateTime placementTime) {
    if(null != vehicleSupply) {
      validityDto.setVehicleNumber(vehicleSupply.getVehicleNumber());
      validityDto.setVehicleType(vehicleSupply.getVehicleType());
      validityDto.setVehicleSupplyAvailableTime(vehicleSupply.getAvailabilityTimestamp());
      validityDto.setVehicleSupplyNodeType(vehicleSupply.getNodeType());
      validityDto.setVehicleSupplyNodeId(vehicleSupply.getNodeId());
      validityDto.setVehicleSupplyZoneId(vehicleSupply.getZoneId());

      validityDto.setOriginNodeType(originNodeType);
      validityDto.setOriginNodeId(originNodeId);
      validityDto.setDestinationNodeType(destinationNodeType);
      validityDto.setDestinationNodeId(destinationNodeId);
      validityDto.setOriginZoneId(originZoneId);
      validityDto.setDestinationZoneId(destinationZoneId);

      // Both legs end at client warehouses, and the dry run starts from whatever node type the
      // vehicle currently has.
      Long dryRunDistanceInMeters = demandSupplyService.getDistanceInMeters(vehicleSupply.getNodeType(), vehicleSupply.getNodeId().intValue(),
          NodeType.CLIENT_WAREHOUSE, originNodeId.intValue(), requestType);
      Long tripDistanceInMeters =  demandSupplyService.getDistanceInMeters(NodeType.CLIENT_WAREHOUSE, originNodeId.intValue(),
          NodeType.CLIENT_WAREHOUSE, destinationNodeId.intValue(), requestType);

      Long dryRunTatInMillis = demandSupplyService.getTat(vehicleSupply.getNodeType(), vehicleSupply.getNodeId().intValue(),
          NodeType.CLIENT_WAREHOUSE, originNodeId.intValue(), requestType);
      // Loading is timed at the origin and unloading at the destination, each from
      // getCwhWaitingTime.
      Long loadingTimeInMillis = getCwhWaitingTime(requestType, CwhType.LOADING, originNodeId);
      Long tripTatInMillis = demandSupplyService.getTat(NodeType.CLIENT_WAREHOUSE, originNodeId.intValue(),
          NodeType.CLIENT_WAREHOUSE, destinationNodeId.intValue(), requestType);
      Long unloadingTimeInMillis = getCwhWaitingTime(requestType, CwhType.UNLOADING, destinationNodeId);

      validityDto.setDryRunMillis(dryRunTatInMillis);
      validityDto.setLoadingMillis(loadingTimeInMillis);
      validityDto.setTripMillis(tripTatInMillis);
      validityDto.setUnloadingMillis(unloadingTimeInMillis);

      validityDto.setDryRunMeters(dryRunDistanceInMeters);
      validityDto.setTripMeters(tripDistanceInMeters);

      // Example: placement 10:00 with a 2h dry run gives a start of 08:00; a flexible placement
      // would add 4h first, giving 12:00.
      validityDto.setVehicleSupplyInitialStartTime(placementTimeFlexible ? placementTime.plusHours(MAX_FLEXIBLE_BUFFER_HOURS).minusMillis(dryRunTatInMillis.intValue()) : placementTime.minusMillis(dryRunTatInMillis.intValue()));
      // Continuing the example with loading 6h, trip 3h and unloading 6h: 08:00 + 2 + 6 + 3 + 6
      // hours = 01:00 the next day.
      validityDto.setAvailableDayUncapped(validityDto.getVehicleSupplyInitialStartTime().plusMillis(dryRunTatInMillis.intValue() + loadingTimeInMillis.intValue()
          + tripTatInMillis.intValue() + unloadingTimeInMillis.intValue()));
      // the vehicle is counted as available from the start of the following day
      validityDto.setAvailableDay(validityDto.getAvailableDayUncapped().plusDays(1).withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay());
    }else {
      // Without a vehicle, every timing field stays unset, which is why updateSupply and
      // updateDemand both return early on a null vehicle.
      validityDto.setStatus(ValidityStatusType.VEHICLE_NOT_AVAILABLE);
    }
  }

  /**
   * Moves the chosen vehicle to the destination node, available at the same uncapped end time as
   * above rather than the next-day value. Saving it makes this vehicle a candidate for later
   * requests only after that time.
   */
  private void updateSupply(ValidityDto validityDto, VehicleSupply vehicleSupply) {

    if(null != vehicleSupply) {
      Integer dryRunTatInMillis = validityDto.getDryRunMillis().intValue();
      Integer loadingTimeInMillis = validityDto.getLoadingMillis().intValue();
      Integer tripTatInMillis = validityDto.getTripMillis().intValue();
      Integer unloadingTimeInMillis = validityDto.getUnloadingMillis().intValue();

      vehicleSupply.setAvailabilityTimestamp(validityDto.getVehicleSupplyInitialStartTime().plusMillis(dryRunTatInMillis
          + loadingTimeInMillis + tripTatInMillis + unloadingTimeInMillis));
      vehicleSupply.setNodeType(validityDto.getDestinationNodeType());
      vehicleSupply.setNodeId(validityDto.getDestinationNodeId());

      vehicleSupplyRepository.save(vehicleSupply);
    }
  }

  /**
   * Adds one fulfilled unit to the zone-level demand row that matches the dto's demand timestamp,
   * its two zones and the default vehicle type.
   */
  private void updateDemand( ValidityDto validityDto, VehicleSupply vehicleSupply) {
    if(null == vehicleSupply) {
      return;
    }
    CurrentDemand currentDemand =
        currentDemandRepository.findByDemandTimestampAndOriginZoneIdAndDestinationZoneIdAndVehicleTypeAndDemandLevel(validityDto.getDemandTimestamp(),
            validityDto.getOriginZoneId(), validityDto.getDestinationZoneId(),
                DEFAULT_VEHICLE_TYPE, DemandLevel.ZONE);

    currentDemand.setDemandFulfilled(currentDemand.getDemandFulfilled()+1);
    currentDemandRepository.save(currentDemand);
  }

  /**
   * Puts the plan's time of day onto the day of startDateTime in that value's zone; for example,
   * Time 14:30:00 on a given day gives 14:30 on that day.
   */
  private DateTime getPlacementDateTime(Time placementTime, DateTime startDateTime)
  {
    return startDateTime.withTimeAtStartOfDay().plusHours(placementTime.getHours()).plusMinutes(placementTime.getMinutes())
        .plusSeconds(placementTime.getSeconds());
  }

  /**
   * Groups vehicles available before the cutoff by hub, ranks the hubs, then returns the vehicle
   * with the shortest turnaround from the first ranked hub that has any vehicle able to reach the
   * origin in time. Returns null if no hub has one.
   */
  private VehicleSupply getSupply(DateTime placementTime, Boolean placementTimeFlexible, NodeType originNodeType,
                                  Long originNodeId, RequestType requestType, DateTime refDateTime) {
    // The cutoff is strict: a vehicle available exactly at placement time is not a candidate.
    List<VehicleSupply> vehicleSupplyList = vehicleSupplyRepository.findByAvailabilityTimestampNotNullAndAvailabilityTimestampLessThanAndVehicleType(
        placementTime.plusHours(placementTimeFlexible ? MAX_FLEXIBLE_BUFFER_HOURS : 0), DEFAULT_VEHICLE_TYPE);

    Map<Long, Long> zoneIdToPitstopIdMap = zoneService.getZoneIdToHubIdMap();
    Map<Long, List<VehicleSupply>> pitstopToVehicleSupplyMap = new HashMap<>();
    Map<Integer, ClientWareHouse> cwhIdToCwhMap = clientWareHouseService.getAllWarehouseMapByIds();

    for( VehicleSupply vehicleSupply : vehicleSupplyList ) {
      Long hubId = null;
      // A hub comes from the vehicle's node: a pitstop is its own hub, a warehouse maps to its
      // hub, and with no node the vehicle's zone hub is used. Vehicles that resolve to no hub are
      // skipped.
      if(null != vehicleSupply.getNodeId() && null != vehicleSupply.getNodeType()) {
        if (vehicleSupply.getNodeType().equals(NodeType.PITSTOP)) {
          hubId = vehicleSupply.getNodeId();
        }
        if (vehicleSupply.getNodeType().equals(NodeType.CLIENT_WAREHOUSE)) {
          hubId = cwhIdToCwhMap.get(vehicleSupply.getNodeId().intValue()).getHubId().longValue();
        }
      }
      else if(null != vehicleSupply.getZoneId()) {
        hubId = zoneIdToPitstopIdMap.get(vehicleSupply.getZoneId());
      }

      if(null == hubId) {
        continue;
      }

      if( null != pitstopToVehicleSupplyMap.get(hubId) ) {
        List<VehicleSupply> vehicleSupplyTempList = pitstopToVehicleSupplyMap.get(hubId);
        vehicleSupplyTempList.add(vehicleSupply);
      } else {
          List<VehicleSupply> vehicleSupplyTempList = new ArrayList<>();
          vehicleSupplyTempList.add(vehicleSupply);
          pitstopToVehicleSupplyMap.put(hubId, vehicleSupplyTempList);
      }
    }

    // Demand is read for the whole placement day, keyed by origin hub, to weigh hubs against each
    // other.
    Map<Long, Double> pitstopToDemandCountMap = getPitstopToDemandCountMap(placementTime.withTimeAtStartOfDay());
    List<Long> rankedPitstopList = getPitstopRankings(pitstopToVehicleSupplyMap, pitstopToDemandCountMap);

    VehicleSupply vehicleSupply = null;
    for(Long pitstopId : rankedPitstopList) {
      List<VehicleSupply> tempVehicleSupplyList = pitstopToVehicleSupplyMap.get(pitstopId);
      // The best turnaround resets for each hub, and the <= test means a tie goes to the later
      // vehicle in that hub's list.
      Long pivotTat = Long.MAX_VALUE;
      for (VehicleSupply currentVehicleSupply : tempVehicleSupplyList) {
        Long tat = demandSupplyService.getTat(currentVehicleSupply.getNodeType(),
            currentVehicleSupply.getNodeId().intValue(), originNodeType, originNodeId.intValue(), requestType);
          // Example: reference 04:00 and placement 10:00; a 5h turnaround arrives at 09:00 and
          // qualifies, while a 7h one arrives at 11:00 and is rejected.
          if(null != tat && (refDateTime.getMillis() + tat) <= placementTime.plusHours(placementTimeFlexible ? MAX_FLEXIBLE_BUFFER_HOURS : 0).getMillis()
              && tat <= pivotTat) {
            pivotTat =  tat;
            vehicleSupply = currentVehicleSupply;
          }
      }
      // Stopping at the first hub with a match means a lower-ranked hub is never used, even if its
      // vehicle is closer.
      if(null != vehicleSupply) {
        break;
      }
    }
    return vehicleSupply;
  }

  /*
   * This gives a pitstopId to a value of pitstopPotential = (num of vehicles)/(num of demands)
   * */

  private List<Long> getPitstopRankings(Map<Long, List<VehicleSupply>> pitstopToVehicleSupplyMap, Map<Long, Double> pitstopToDemandCountMap) {
    Map<Long, Double> pitstopToScoreMap = new HashMap<>();
    for(Long pitstopId: pitstopToVehicleSupplyMap.keySet()) {
      Double vehicles = Double.valueOf(pitstopToVehicleSupplyMap.get(pitstopId).size());
      Double demand = null != pitstopToDemandCountMap.get(pitstopId) ? pitstopToDemandCountMap.get(pitstopId) : 0d;
      // Example: 3 vehicles against demand 2.0 score 1.5; a hub with no recorded demand scores
      // Double.MAX_VALUE.
      Double score = 0d != demand ? vehicles/demand : Double.MAX_VALUE;
      pitstopToScoreMap.put(pitstopId, score);
    }
    Map<Long, Double> sortedMap = BaseUtils.revSortByValue(pitstopToScoreMap);
    // getSupply treats the key order of the returned map as the rank order.
    return sortedMap.keySet().stream().collect(Collectors.toList());
  }

  /**
   * Sums maxDemand over the pitstop-level rows for the given timestamp, grouped by origin hub;
   * hubs with no rows are absent, and the ranking reads that as zero demand.
   */
  private Map<Long, Double> getPitstopToDemandCountMap(DateTime demandTimestamp) {
    Map<Long, Double> pitstopToDemandCountMap = new HashMap<>();
    List<CurrentDemand> currentDemandList =
    currentDemandRepository.findByDemandTimestampAndDemandLevel(demandTimestamp, DemandLevel.PITSTOP );
    currentDemandList.stream()
        .collect(Collectors.groupingBy(CurrentDemand::getOriginHubId))
        .forEach((originHubId, list) -> {
          pitstopToDemandCountMap.put(originHubId,
              list.stream()
                  .collect(Collectors.summingDouble(
                      CurrentDemand::getMaxDemand)));
        });
    return pitstopToDemandCountMap;
  }

  /**
   * Uses the first waiting row for the warehouse and type that has a time above the 120.0
   * threshold and no default marker. Falls back to fixed durations when no row matches.
   */
  @Override
  public long getCwhWaitingTime(RequestType requestType, CwhType cwhType, Long cwhId) {
    List<NodeWaiting> nodeWaitings = nodeWaitingRepository
        .findByNodeIdAndNodeTypeAndTypeAndIsDefaultIsNullAndTimeIsNotNullAndTimeIsGreaterThan(cwhId,
            NodeType.CLIENT_WAREHOUSE, cwhType, 120.0);
    if (CollectionUtils.isEmpty(nodeWaitings)) {
      // With no stored row, regular requests get 6h (21,600,000 ms) for both loading and
      // unloading; ad hoc requests get 18h for loading, 22h for unloading and 18h otherwise.
      if(requestType.equals(RequestType.REGULAR)) {
        return 6*60*60*1000;
      }
      if (cwhType.equals(CwhType.LOADING)) {
        return 18*60*60*1000;
      }
      if (cwhType.equals(CwhType.UNLOADING)) {
        return 22*60*60*1000;
      }
      return 18*60*60*1000;
    }
    // The row's time is returned unconverted, and callers add it as milliseconds.
    return nodeWaitings.get(0).getTime().longValue();
  }

  /**
   * Adds each raise day's schedule plans once, as REGULAR requests, the first time a trip from
   * that day appears; then adds every trip as an ADHOC request. Returns the combined list ordered
   * by reference time.
   */
  private List<RequestTypeDto> getRequestSequence(List<IndentTrip> indentTrips, Map<Long, List<SchedulePlan>> dateToSchedulePlanMap) {
    List<RequestTypeDto> requestTypeDtoList = new ArrayList<>();
    Map<Long, Boolean> dateTimeToSchedulePlanDone  = new HashMap<>();
    for (IndentTrip indentTrip: indentTrips) {
      DateTime startDateTime = indentTrip.getRaisedAt().withZone(DateTimeZone.forOffsetHoursMinutes(5,30)).withTimeAtStartOfDay();
      // Keys are start-of-day millis in +05:30, matching the keys built by
      // getDateToSchedulePlanListMap.
      if(null == dateTimeToSchedulePlanDone.get(startDateTime.getMillis())) {
        dateTimeToSchedulePlanDone.put(startDateTime.getMillis(), true);
        List<SchedulePlan> schedulePlans = dateToSchedulePlanMap.get(startDateTime.getMillis());
        for (SchedulePlan schedulePlan : schedulePlans) {
          requestTypeDtoList.add(RequestTypeDto.builder().placementTime(getPlacementDateTime(schedulePlan.getPlacementTime(), startDateTime))
              .refDateTime(getPlacementDateTime(schedulePlan.getPlacementTime(),
                  startDateTime).minusHours(SCHEDULE_PLAN_CALL_BEFORE_TIME_IN_HOURS)).requestType(RequestType.REGULAR).id(schedulePlan.getId().longValue()).build());
        }
      }
      requestTypeDtoList.add(RequestTypeDto.builder().placementTime(indentTrip.getPlacementTime()).refDateTime(indentTrip.getRaisedAt())
          .requestType(RequestType.ADHOC).id(indentTrip.getIndentTripId().longValue()).build());
    }
    // List.sort is stable, so requests with equal reference times keep their order: a day's plans
    // first, then trips in query order.
    requestTypeDtoList.sort((r1,r2)-> r1.getRefDateTime().compareTo(r2.getRefDateTime()));
    return requestTypeDtoList;
  }

  /**
   * Walks day by day from start to end inclusive, storing the plans for each day under its
   * start-of-day millis.
   */
  private Map<Long, List<SchedulePlan>> getDateToSchedulePlanListMap( DateTime startDate, DateTime endDate) {
    Map<Long, List<SchedulePlan>> dateToSchedulePlanListMap = new HashMap<>();

    while( startDate.isBefore(endDate) || startDate.equals(endDate))  {
      List<SchedulePlan> schedulePlanListDataSet = new ArrayList<>();

      // Plans missing either endpoint are dropped, since the regular path calls longValue on both.
      List<SchedulePlan> schedulePlanList = schedulePlanListDataSet.stream().filter(s ->
          null != s.getStartPointId() && null != s.getEndPointId() ).collect(Collectors.toList());
      dateToSchedulePlanListMap.put(startDate.getMillis(), schedulePlanList);
      startDate = startDate.plusDays(1);
    }
    return dateToSchedulePlanListMap;
  }

  /**
   * Flattens the per-day lists into an id lookup; when an id repeats across days, the first one
   * met is kept.
   */
  private Map<Long, SchedulePlan> getSchedulePlanMap(Map<Long, List<SchedulePlan>> dateToSchedulePlanListMap) {
    Map<Long, SchedulePlan> schedulePlanMap = new HashMap<>();
    for(Long date : dateToSchedulePlanListMap.keySet() ){
      List<SchedulePlan> schedulePlanList = dateToSchedulePlanListMap.get(date);
      for (SchedulePlan schedulePlan : schedulePlanList) {
        if(!schedulePlanMap.containsKey(schedulePlan.getId().longValue())) {
          schedulePlanMap.put(schedulePlan.getId().longValue(), schedulePlan);
        }
      }
    }
    return schedulePlanMap;
  }
}

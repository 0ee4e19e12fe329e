/*
 * Decides whether a requested indent trip should go ahead, and records each decision step for
 * later inspection. checkIndentValidity first loads zones, demand forecasts, vehicle supply,
 * schedule plans and lookup maps into one IndentCheckDto through setRequiredData. It then drives
 * the recursive nextAction state machine, which reads and writes that DTO's result map. Each check
 * stores a Boolean under its own Action key, and nextAction uses that value to choose the next
 * step. The entry point begins at SKIP_EVERYTHING, which leads directly to trip creation. Every
 * call, whatever its outcome, saves one ValidityTestTable2 row and returns a ValidityResponse
 * built from the same map.
 */
package com.dortavik.indentservice.common.service.apollo.impl;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Client;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.model.SchedulePlan;
import com.dortavik.common.repository.mysql.ClientMySQLRepository;
import com.dortavik.common.repository.mysql.ClientRouteMySqlRepository;
import com.dortavik.common.repository.mysql.SchedulePlanMySQLRepository;
import com.dortavik.common.service.ClientWareHouseService;
import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.dto.LineHaulTripDTO;
import com.dortavik.indentservice.common.dto.NodeDto;
import com.dortavik.indentservice.common.dto.apollo.EtaRequestDto;
import com.dortavik.indentservice.common.dto.apollo.EtaResponseDto;
import com.dortavik.indentservice.common.dto.apollo.IndentCheckDto;
import com.dortavik.indentservice.common.dto.apollo.ValidityResponse;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.apollo.Action;
import com.dortavik.indentservice.common.exceptions.ValidationException;
import com.dortavik.indentservice.common.model.CurrentDemand;
import com.dortavik.indentservice.common.model.ValidityTestTable2;
import com.dortavik.indentservice.common.model.VehicleSupply;
import com.dortavik.indentservice.common.model.Zone;
import com.dortavik.indentservice.common.repository.CurrentDemandRepository;
import com.dortavik.indentservice.common.repository.ValidityTestTable2Repository;
import com.dortavik.indentservice.common.repository.VehicleSupplyRepository;
import com.dortavik.indentservice.common.service.DemandSupplyService;
import com.dortavik.indentservice.common.service.IndentTripService;
import com.dortavik.indentservice.common.service.ZoneService;
import com.dortavik.indentservice.common.service.apollo.DemandSupplyFlowService;

import java.math.BigInteger;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Spring singleton whose only mutable state per request is the IndentCheckDto built inside
 * checkIndentValidity, so concurrent calls share nothing beyond the injected collaborators.
 */
@Service
public class DemandSupplyFlowServiceImpl implements DemandSupplyFlowService {

    private static final Logger log = LoggerFactory.getLogger(DemandSupplyFlowServiceImpl.class);


    /**
     * Exact, case-sensitive client codes that make trfTripCheck pass; List.contains returns false
     * for a null client because no element is null.
     */
    private static final List<String> TRF_CLIENT_LIST = Arrays.asList("RVG", "TRF", "BTRF", "UTRF", "MTRF", "VYOM");


    /**
     * Used by accumulationCheck: the destination's forecast excess may be at most half the six-day
     * average demand. With an average of 10, an excess of 5 passes and 6 fails.
     */
    private static final Double ACCUMULATION_EXCESS_MULTIPLIER = 0.5;
    /**
     * Used by recurringTripFulfilmentCheck to hold back a fraction of the daily plan count from
     * supply, rounded up: 23 daily plans give ceil(2.3) = 3 vehicles.
     */
    private static final Double SCHEDULED_BUFFER = 0.1;

    /**
     * String.format template filled with start millis, end millis and the recurring flag, in that
     * order, by getLineHaulTrips.
     */
    @Value("${planning.linehaultrips.url}")
    public String lineHaulTripsUrl;

    /**
     * String.format template filled with start millis and end millis by getAllLineHaulTrips.
     */
    @Value("${planning.linehaultrips.all.url}")
    public String allLineHaulTripsUrl;

    /**
     * String.format template filled, in order, with vehicle type, client, route id, client route
     * id and placement millis by the first availableDayUncapped overload.
     */
    @Value("${prime.tracking.eta.url}")
    public String primeRouteEtaUrl;

    /**
     * Used unchanged as the POST target of the NodeDto-based availableDayUncapped overload.
     */
    @Value("${eta.url}")
    public String etaUrl;

    @Autowired
    private ZoneService zoneService;

    @Autowired
    private CurrentDemandRepository currentDemandRepository;

    @Autowired
    private VehicleSupplyRepository vehicleSupplyRepository;

    @Autowired
    private ClientMySQLRepository clientMySQLRepository;

    @Autowired
    private DemandSupplyService demandSupplyService;

    @Autowired
    private SchedulePlanMySQLRepository schedulePlanMySQLRepository;

    @Autowired
    private IndentTripService indentTripService;

    @Autowired
    private ValidityTestTable2Repository validityTestTable2Repository;

    @Autowired
    private ClientRouteMySqlRepository clientRouteMySqlRepository;

    @Autowired
    private ClientWareHouseService clientWareHouseService;

    /**
     * Runs the step named by action, maps its stored result to the following step, and recurses
     * until ACCEPT or REJECT returns. The recursion depth is bounded by the length of the chain
     * walked. The reachable order is SAME_ZONE → TRF → FORECAST_DATA → DEMAND → ACCUMULATION →
     * RECURRING_TRIPS → CREATE_INDENT_TRIP → ACCEPT. A same-zone or TRF pass skips directly to
     * RECURRING_TRIPS, and a missing forecast skips DEMAND.
     */
    private void nextAction(Action action, IndentCheckDto indentCheckDto){
        switch (action){
            // SKIP_EVERYTHING runs no check and only redirects the recursive call to
            // CREATE_INDENT_TRIP.
            case SKIP_EVERYTHING: action = Action.CREATE_INDENT_TRIP;
                            break;
            // Each case has the same shape: run the check, log its result against the reference
            // time in millis, let a TRUE stored under REJECT override the action, then branch on
            // the Boolean stored under the current action.
            case SAME_ZONE_CHECK: sameZoneTripCheck(indentCheckDto, action);
                                log.info("{}:{}:{}",indentCheckDto.getRefDateTime().getMillis(),action,
                                        indentCheckDto.getResultMap().get(action));
                                // Boolean.TRUE == compares references; it matches because the
                                // checks store the Boolean.TRUE constant or autoboxed values,
                                // which Java caches as that same instance.
                                if(null != indentCheckDto.getResultMap().get(Action.REJECT)
                                        && Boolean.TRUE == indentCheckDto.getResultMap().get(Action.REJECT)){
                                    action = Action.REJECT;
                                }
                                // The transition only happens when the check stored a value; a
                                // null result leaves action unchanged for the recursive call.
                                if(null != indentCheckDto.getResultMap().get(action)){
                                    if(indentCheckDto.getResultMap().get(action)){
                                        action = Action.RECURRING_TRIPS_FULFILLMENT_CHECK;
                                    }else{
                                        action = Action.TRF_CHECK;
                                    }
                                }
                                break;
            case TRF_CHECK: trfTripCheck(indentCheckDto, action);
                            log.info("{}:{}:{}",indentCheckDto.getRefDateTime().getMillis(),action,
                                    indentCheckDto.getResultMap().get(action));
                            if(null != indentCheckDto.getResultMap().get(Action.REJECT)
                                    && Boolean.TRUE == indentCheckDto.getResultMap().get(Action.REJECT)){
                                action = Action.REJECT;
                            }
                            if(null != indentCheckDto.getResultMap().get(action)){
                                if(indentCheckDto.getResultMap().get(action)){
                                    action = Action.RECURRING_TRIPS_FULFILLMENT_CHECK;
                                }else{
                                    action = Action.FORECAST_DATA_AVAILABLE_CHECK;
                                }
                            }
                            break;
            case FORECAST_DATA_AVAILABLE_CHECK: forecastDataCheck(indentCheckDto, action);
                            log.info("{}:{}:{}",indentCheckDto.getRefDateTime().getMillis(),action,
                                    indentCheckDto.getResultMap().get(action));
                            if(null != indentCheckDto.getResultMap().get(Action.REJECT)
                                    && Boolean.TRUE == indentCheckDto.getResultMap().get(Action.REJECT)){
                                action = Action.REJECT;
                            }
                            if(null != indentCheckDto.getResultMap().get(action)){
                                if(indentCheckDto.getResultMap().get(action)){
                                    action = Action.DEMAND_CHECK;
                                }else{
                                    action = Action.ACCUMULATION_CHECK;
                                }
                            }
                            break;
            case DEMAND_CHECK: demandCheck(indentCheckDto, action);
                            log.info("{}:{}:{}",indentCheckDto.getRefDateTime().getMillis(),action,
                                    indentCheckDto.getResultMap().get(action));
                            if(null != indentCheckDto.getResultMap().get(Action.REJECT)
                                    && Boolean.TRUE == indentCheckDto.getResultMap().get(Action.REJECT)){
                                action = Action.REJECT;
                            }
                            if(null != indentCheckDto.getResultMap().get(action)){
                                if(indentCheckDto.getResultMap().get(action)){
                                    // Both outcomes lead to ACCUMULATION_CHECK, so the demand
                                    // result is recorded in the map but does not change the path.
                                    action = Action.ACCUMULATION_CHECK;
                                }else{
                                    action = Action.ACCUMULATION_CHECK;
                                }
                            }
                            break;
            case ACCUMULATION_CHECK: accumulationCheck(indentCheckDto, action);
                            log.info("{}:{}:{}",indentCheckDto.getRefDateTime().getMillis(),action,
                                    indentCheckDto.getResultMap().get(action));
                            if(null != indentCheckDto.getResultMap().get(Action.REJECT)
                                    && Boolean.TRUE == indentCheckDto.getResultMap().get(Action.REJECT)){
                                action = Action.REJECT;
                            }
                            if(null != indentCheckDto.getResultMap().get(action)){
                                if(indentCheckDto.getResultMap().get(action)){
                                    action = Action.RECURRING_TRIPS_FULFILLMENT_CHECK;
                                }else{
                                    action = Action.RECURRING_TRIPS_FULFILLMENT_CHECK;
                                }
                            }
                            break;
            case RECURRING_TRIPS_FULFILLMENT_CHECK: recurringTripFulfilmentCheck(indentCheckDto, action);
                                    log.info("{}:{}:{}",indentCheckDto.getRefDateTime().getMillis(),action,
                                            indentCheckDto.getResultMap().get(action));
                                    if(null != indentCheckDto.getResultMap().get(Action.REJECT)
                                            && Boolean.TRUE == indentCheckDto.getResultMap().get(Action.REJECT)){
                                        action = Action.REJECT;
                                    }
                                    if(null != indentCheckDto.getResultMap().get(action)){
                                        if(indentCheckDto.getResultMap().get(action)){
                                            // Recurring-trip fulfilment is the last gate before
                                            // creation; a FALSE here ends the chain in REJECT.
                                            action = Action.CREATE_INDENT_TRIP;
                                        }else{
                                            action = Action.REJECT;
                                        }
                                    }
                                    break;
            // Creation is the only step that writes outside this service; its TRUE becomes ACCEPT
            // and its FALSE becomes REJECT.
            case CREATE_INDENT_TRIP: createIndentTrip(indentCheckDto, action);
                                log.info("{}:{}:{}",indentCheckDto.getRefDateTime().getMillis(),action,
                                        indentCheckDto.getResultMap().get(action));
                                if(null != indentCheckDto.getResultMap().get(Action.REJECT)
                                        && Boolean.TRUE == indentCheckDto.getResultMap().get(Action.REJECT)){
                                    action = Action.REJECT;
                                }
                                if(null != indentCheckDto.getResultMap().get(action)){
                                    if(indentCheckDto.getResultMap().get(action)){
                                        action = Action.ACCEPT;
                                    }else{
                                        action = Action.REJECT;
                                    }
                                }
                                break;
            // Terminal states end the recursion; no further step runs after either.
            case ACCEPT:
            case REJECT:
                        return;
            default:
                        break;
        }
        // Tail call that carries the updated action forward; ACCEPT and REJECT return before
        // reaching it.
        nextAction(action, indentCheckDto);
    }

    /**
     * Asks IndentTripService to create the trip and keeps the returned planning ids so
     * saveValidityTestTable2 can persist the first one.
     */
    private void createIndentTrip(IndentCheckDto indentCheckDto, Action action) {
        try{
            // Passes false as the service's second argument, exactly as written here.
            List<BigInteger> vehiclePlanningIdList
                    = indentTripService.createIndentTrip(indentCheckDto.getIndentTripDto(), false);
            indentCheckDto.setDebugVehiclePlanningIdList(vehiclePlanningIdList);
            indentCheckDto.getResultMap().put(action, Boolean.TRUE);
        } catch (ValidationException vex){
            indentCheckDto.setError(vex.getMessage());
            indentCheckDto.getResultMap().put(action, Boolean.FALSE);
        } catch (Exception ex){
            indentCheckDto.setException(ex.getMessage());
            indentCheckDto.getResultMap().put(action, Boolean.FALSE);
        }
    }

    /**
     * Passes when the origin zone's vehicle supply up to endTime still covers the remaining
     * recurring plans, less a buffer and unassigned trips. Each unfulfilled trip time, including
     * this indent's placement, must also have a vehicle available at or before it. Any exception,
     * including the IllegalStateException from the line-haul fetchers, stores FALSE.
     */
    private void recurringTripFulfilmentCheck(IndentCheckDto indentCheckDto, Action action) {
        /** Get vehicle supply in the origin zone available before endTime
         * Count recurring plans up to endTime
         * Does recurring plan fulfilled
         * Check if supply meets demand always before demand */
        try{
        DateTime startTime = indentCheckDto.getRefDateTime();
        // The window always ends at least two days after the reference time. With the reference at
        // 10:00 and placement at 18:00 the same day, the end is 10:00 two days later. A placement
        // at 12:00 three days out ends the window at 12:00 the following day.
        DateTime endTime = indentCheckDto.getPlacementDateTime().isBefore(startTime.plusDays(1)) ?
                startTime.plusDays(2) : indentCheckDto.getPlacementDateTime().plusDays(1);

        List<DateTime> vehicleSupplyTimestampList = new ArrayList<>();
        // Supply rows without a zone, outside the origin zone, or available at or after endTime
        // are dropped.
        List<VehicleSupply> filteredVehicleSupply = indentCheckDto.getVehicleSupplyList().stream()
                .filter(vs -> null != vs.getZoneId()
                        && vs.getZoneId().equals(indentCheckDto.getOriginZone().getId())
                        && vs.getAvailabilityTimestamp().isBefore(endTime))
                .collect(Collectors.toList());
        Long vehicleSupplyCount = (long)filteredVehicleSupply.size();
        vehicleSupplyTimestampList.addAll(filteredVehicleSupply.stream()
                .map(VehicleSupply::getAvailabilityTimestamp).collect(Collectors.toList()));

        List<DateTime> unfulfilledTripTimestampList = new ArrayList<>();
        // Three remote fetches over the same window, each narrowed by filterLineHaulTripDtoList to
        // the indent's vehicle type and origin zone.
        List<LineHaulTripDTO> recurringLineHaulTripList = getLineHaulTrips(startTime, endTime, Boolean.TRUE);
        recurringLineHaulTripList = filterLineHaulTripDtoList(recurringLineHaulTripList, indentCheckDto);
        List<LineHaulTripDTO> nonRecurringLineHaulTripList = getLineHaulTrips(startTime, endTime, Boolean.FALSE);
        nonRecurringLineHaulTripList = filterLineHaulTripDtoList(nonRecurringLineHaulTripList, indentCheckDto);
        List<LineHaulTripDTO> allRecurringLineHaulTripList = getAllLineHaulTrips(startTime, endTime);
        allRecurringLineHaulTripList = filterLineHaulTripDtoList(allRecurringLineHaulTripList, indentCheckDto);
        // Initiated trips are the union of the recurring and non-recurring lists and form the
        // subtrahend for the difference below.
        List<LineHaulTripDTO> initiatedLineHaulTripList = new ArrayList<>();
        initiatedLineHaulTripList.addAll(recurringLineHaulTripList);
        initiatedLineHaulTripList.addAll(nonRecurringLineHaulTripList);

        // Initiated trips with no vehicle number count as demand that still needs a vehicle.
        List<LineHaulTripDTO> proxyFulfilledIndentsList = new ArrayList<>();
        proxyFulfilledIndentsList.addAll(recurringLineHaulTripList.stream()
                .filter(l -> null == l.getVehicleNumber())
                .collect(Collectors.toList()));
        proxyFulfilledIndentsList.addAll(nonRecurringLineHaulTripList.stream()
                .filter(l -> null == l.getVehicleNumber())
                .collect(Collectors.toList()));
        // Trips in the full list beyond the count of initiated trips for the same indent id are
        // not yet initiated, and also count as unfulfilled demand.
        List<LineHaulTripDTO> nonInitiatedLineHaulTripList = getDifferenceBetweenLineHaulTrips(
                allRecurringLineHaulTripList, initiatedLineHaulTripList);
        unfulfilledTripTimestampList.addAll(proxyFulfilledIndentsList.stream()
                .map(LineHaulTripDTO::getPlacementTimestamp).collect(Collectors.toList()));
        unfulfilledTripTimestampList.addAll(nonInitiatedLineHaulTripList.stream()
                .map(LineHaulTripDTO::getPlacementTimestamp).collect(Collectors.toList()));
        // The indent being checked is added as one more demand point at its placement time.
        unfulfilledTripTimestampList.add(indentCheckDto.getPlacementDateTime());

        // isBalanced removes nulls from both lists and sorts them in place; both lists are local,
        // so this has no effect outside the method.
        Boolean isBalanced = isBalanced(vehicleSupplyTimestampList, unfulfilledTripTimestampList);

        // Counts every active plan starting in the origin zone with no date filter, so the figure
        // reflects one day's plans for the buffer.
        Long dailyRecurringPlanCount = getScheduledTripCount(indentCheckDto.getRecurringPlanList(),
                indentCheckDto.getOriginZone(), indentCheckDto.getClientWareHouseMap(),
                indentCheckDto.getHubIdToZoneIdMap());
        // Counts plan occurrences whose placement falls inside startTime to endTime inclusive,
        // across each calendar day the window touches.
        Long recurringPlanCount = getScheduledTripCount(startTime, endTime, indentCheckDto.getOriginZone(),
                indentCheckDto.getRecurringPlanList(), indentCheckDto.getClientWareHouseMap(),
                indentCheckDto.getHubIdToZoneIdMap());

        // Example: 23 daily plans give a buffer of 3.
        Long vehicleBuffer = (long)Math.ceil(dailyRecurringPlanCount * SCHEDULED_BUFFER);
        Long proxyFulfilledIndents = (long)proxyFulfilledIndentsList.size();
        // Recurring trips that already have a vehicle reduce the plans still needing supply.
        Long recurringPlanFulfilled = recurringLineHaulTripList.stream().filter(l -> null != l.getVehicleNumber()).count();
        // Example: supply 12, buffer 3 and 2 unassigned trips leave 7. With 8 plans and 2 already
        // fulfilled, 6 remain, so 7 > 6 passes if the timeline is also balanced. The comparison is
        // strict, so equality fails.
        Boolean isRecurringFulfilled =  (vehicleSupplyCount - vehicleBuffer -  proxyFulfilledIndents) > (recurringPlanCount - recurringPlanFulfilled) && isBalanced ;
        log.info("{} startTime {} endTime {} vehicleSupplyCount {} recurringPlanCount {} dailyRecurringPlanCount {}"
                        + " recurringPlanCountWithBuffer {} proxyFulfilledIndents {} recurringPlanFulfilled {} isRecurringFulfilled"
                        +" {} isBalanced {} vehicleList {} nonInitiatedTripIndents {}",
                action,startTime, endTime, vehicleSupplyCount, recurringPlanCount, dailyRecurringPlanCount,
                recurringPlanCount + vehicleBuffer, proxyFulfilledIndents, recurringPlanFulfilled,
                isRecurringFulfilled, isBalanced, filteredVehicleSupply.toString(),
                nonInitiatedLineHaulTripList.stream().map(LineHaulTripDTO::getIndentId).collect(Collectors.toList()).toString());
        indentCheckDto.getResultMap().put(action, isRecurringFulfilled);
        indentCheckDto.setDebugVehicleSupplyCount(vehicleSupplyCount);
        indentCheckDto.setDebugRecurringPlanCount(recurringPlanCount);
        indentCheckDto.setDebugDailyRecurringPlanCount(dailyRecurringPlanCount);
        indentCheckDto.setDebugRecurringPlanCountWithBuffer(recurringPlanCount + vehicleBuffer);
        indentCheckDto.setDebugProxyFulfilledIndents(proxyFulfilledIndents);
        indentCheckDto.setDebugRecurringPlanFulfilled(recurringPlanFulfilled);
        indentCheckDto.setDebugIsRecurringFulfilled(isRecurringFulfilled);
        indentCheckDto.setStartTime(startTime);
        indentCheckDto.setEndTime(endTime);
        // The response lists only supply available no later than the placement time, sorted
        // earliest first.
        indentCheckDto.setVehicleSupplyFilteredList(filteredVehicleSupply.stream()
                .filter(s -> !s.getAvailabilityTimestamp().isAfter(indentCheckDto.getPlacementDateTime()))
                .sorted((s1, s2)->{return s1.getAvailabilityTimestamp().compareTo(s2.getAvailabilityTimestamp());})
                .collect(Collectors.toList()));
        indentCheckDto.setSchedulePlans(recurringPlanCount);
        indentCheckDto.setSchedulePlanFulfilled(recurringPlanFulfilled);
        indentCheckDto.setUnplannedTrips(proxyFulfilledIndents);
        indentCheckDto.setVehicleBuffer(vehicleBuffer);
        indentCheckDto.setVehicleSupply(vehicleSupplyCount);
        } catch(Exception ex){
            ex.printStackTrace();
            indentCheckDto.getResultMap().put(action, Boolean.FALSE);
        }
    }

    /**
     * Fetches every line-haul trip in the window as a mutable list. Any transport or parsing
     * failure, including a null body, which makes the list construction throw, is rethrown as
     * IllegalStateException.
     */
    @Override
    public List<LineHaulTripDTO> getAllLineHaulTrips(DateTime startTime, DateTime endTime){
        RestTemplate restTemplate = new RestTemplate();
        // Window bounds are passed as epoch millis.
        String replaceUrl = String.format(allLineHaulTripsUrl, startTime.getMillis(), endTime.getMillis());

        try{
            ResponseEntity<LineHaulTripDTO[]> responseEntity
                    = restTemplate.getForEntity(replaceUrl, LineHaulTripDTO[].class);
            // Copying into ArrayList gives callers a list they can modify; the array view returned
            // by Arrays.asList is fixed-size.
            List<LineHaulTripDTO> lineHaulTripDTOList
                    = new ArrayList<>(Arrays.asList(responseEntity.getBody()));
            log.info("Received linehaultrips. size {}. url {}", lineHaulTripDTOList.size(), replaceUrl);
            return lineHaulTripDTOList;
        } catch (Exception ex){
            ex.printStackTrace();
            log.info("Error parsing linehaultrips for url {}", replaceUrl);
            throw new IllegalStateException("Error parsing linehaultrips for url " + replaceUrl, ex);
        }
    }


    /**
     * Multiset difference keyed by indent id: each subList entry cancels one mainList entry with
     * the same id. Entries missing a placement time or indent id are dropped from both lists
     * first.
     */
    @Override
    public List<LineHaulTripDTO> getDifferenceBetweenLineHaulTrips(List<LineHaulTripDTO> mainList, List<LineHaulTripDTO> subList){
        // Sorting by placement time means the earliest mainList occurrences of an id are the ones
        // cancelled. If mainList holds indent 5 three times and subList holds it once, the
        // earliest copy is removed and the later two are returned.
        mainList = mainList.stream().filter(l -> null != l.getPlacementTimestamp() && null != l.getIndentId())
                .sorted((l1, l2) -> l1.getPlacementTimestamp().compareTo(l2.getPlacementTimestamp()))
                .collect(Collectors.toList());
        subList = subList.stream().filter(l -> null != l.getPlacementTimestamp() && null != l.getIndentId())
                .sorted((l1, l2) -> l1.getPlacementTimestamp().compareTo(l2.getPlacementTimestamp()))
                .collect(Collectors.toList());
        log.info("mainList {} subList {}", mainList.size(), subList.size());
        // Counts how many times each indent id appears in subList; each mainList match decrements
        // its count.
        Map<Long, Long> indentIdToCountMap = subList.stream()
                .collect(Collectors.groupingBy(LineHaulTripDTO::getIndentId,Collectors.counting()));
        List<LineHaulTripDTO> resultList = new ArrayList<LineHaulTripDTO>();
        // Once an id's count reaches zero, further mainList entries with that id are kept.
        for(LineHaulTripDTO lineHaulTripDTO : mainList){
            Long indentId = lineHaulTripDTO.getIndentId();
            if(null != indentIdToCountMap.get(indentId) && indentIdToCountMap.get(indentId) > 0){
                indentIdToCountMap.put(indentId, indentIdToCountMap.get(indentId)-1);
            }else{
                resultList.add(lineHaulTripDTO);
            }
        }
        return resultList;
    }

    /**
     * Pairs the i-th earliest supply with the i-th earliest demand, and requires each supply time
     * to be no later than its demand. With supply 8, 9, 11 and demand 9, 10 the result is true.
     * With demand 7 it is false, because 8 is after 7.
     */
    @Override
    public Boolean isBalanced(List<DateTime> supplyList, List<DateTime> demandList){
        if(null != supplyList && null != demandList){
            // Removes nulls and sorts the caller's lists in place, so both lists must be mutable.
            supplyList.removeIf(s -> null == s);
            supplyList.sort(AbstractInstant::compareTo);
            demandList.removeIf(s -> null == s);
            demandList.sort(AbstractInstant::compareTo);

            // Fewer supplies than demands fails at once, which also keeps supplyIndex within the
            // supply list in the loop.
            if(supplyList.size() < demandList.size()){
                return false;
            }else{
                //check for each demand if corresponding supply is present
                Integer supplyIndex = 0, demandIndex = 0;
                // Extra supplies beyond the demand count are never examined.
                while(demandIndex < demandList.size()){
                    if(supplyList.get(supplyIndex).isAfter(demandList.get(demandIndex))){
                        return false;
                    }
                    supplyIndex++;
                    demandIndex++;
                }
                return true;
            }
        } else{
            // Null is returned only when either list is null; recurringTripFulfilmentCheck always
            // passes non-null lists.
            return null;
        }
    }

    /**
     * Keeps trips whose vehicle type equals the indent's and whose start zone, resolved by
     * ZoneService from the warehouse, route and hub maps, is the origin zone.
     */
    private List<LineHaulTripDTO> filterLineHaulTripDtoList(List<LineHaulTripDTO> lineHaulTripDTOList, IndentCheckDto indentCheckDto) {
        List<LineHaulTripDTO> lineHaulTripDTOFilteredList = new ArrayList<>();
        for(LineHaulTripDTO lineHaulTripDTO : lineHaulTripDTOList){
            VehicleType vehicleType = lineHaulTripDTO.getVehicleType();
            Long startZoneId = zoneService.getStartZoneId(lineHaulTripDTO, indentCheckDto.getClientWareHouseMap(),
                    indentCheckDto.getClientRouteMap(), indentCheckDto.getHubIdToZoneIdMap());
            // The equals call is made on the indent's vehicle type, so that value must be
            // non-null. A trip with a null type or unresolved start zone is simply excluded.
            if(indentCheckDto.getVehicleType().equals(vehicleType)
                    && indentCheckDto.getOriginZone().getId().equals(startZoneId)){
                lineHaulTripDTOFilteredList.add(lineHaulTripDTO);
            }
        }
        return lineHaulTripDTOFilteredList;
    }

    private void vehicleSupplyCheck(IndentCheckDto indentCheckDto, Action action) {

    }

    private void rejectState(IndentCheckDto indentCheckDto, Action action) {
        return;
    }

    private void acceptState(IndentCheckDto indentCheckDto, Action action) {
        return;
    }

    /**
     * Passes when the destination's carried-over vehicle excess on the available day is at most
     * half its six-day average demand. Vehicles sent there should not pile up beyond that limit.
     */
    private void accumulationCheck(IndentCheckDto indentCheckDto, Action action) {
        try{
            // Averages forecast demand starting from the indent's placement day at the destination
            // zone; see getZoneDemandAverage6Days.
            Long destinationAdhocDemand = getZoneDemandAverage6Days(indentCheckDto.getDestinationZone().getId(),
                    indentCheckDto.getDemandDateTime(), indentCheckDto.getVehicleType(), indentCheckDto.getBusinessType());
            // The excess is computed from the start of the reference day up to the available day,
            // using the destination demand rows and supply already loaded.
            Long destinationExcessForecast = getExcessForZone(indentCheckDto.getDestinationZone(),
                    indentCheckDto.getAvailableDateTime(), indentCheckDto.getRefDateTime().withTimeAtStartOfDay(),
                    indentCheckDto.getBusinessType(), indentCheckDto.getClientMap(),
                    indentCheckDto.getDestinationCurrentDemandList(), indentCheckDto.getVehicleSupplyList());
            // The Long excess is compared as a double against 0.5 times the Long average. An
            // average of 7 gives a limit of 3.5, so an excess of 3 passes and 4 fails.
            if(null != destinationExcessForecast){
                indentCheckDto.getResultMap().put(action, destinationExcessForecast
                        <= ACCUMULATION_EXCESS_MULTIPLIER * destinationAdhocDemand);
            }else{
                log.info("this should not happen");
                indentCheckDto.getResultMap().put(action, Boolean.FALSE);
            }
        } catch (Exception ex){
            log.info("Error while checking accumulation");
            ex.printStackTrace();
            indentCheckDto.getResultMap().put(action, Boolean.FALSE);
        }
    }

    /**
     * Passes while fulfilled demand is below the maximum for the origin-to-destination zone pair
     * on the placement day. It stores nothing when no forecast row exists.
     */
    private void demandCheck(IndentCheckDto indentCheckDto, Action action) {
        CurrentDemand currentDemand = indentCheckDto.getOriginCurrentDemand();
        // This step is only reached after forecastDataCheck passed, which requires this row to be
        // non-null.
        if(null != currentDemand){
            indentCheckDto.getResultMap().put(action, currentDemand.getDemandFulfilled() < currentDemand.getMaxDemand());
        }
    }

    /**
     * Records whether a zone-level forecast row exists for the origin-destination pair, vehicle
     * type and business type on the placement day.
     */
    private void forecastDataCheck(IndentCheckDto indentCheckDto, Action action) {
        indentCheckDto.getResultMap().put(action, null != indentCheckDto.getOriginCurrentDemand());
    }

    /**
     * Passes only for clients whose code is in TRF_CLIENT_LIST.
     */
    private void trfTripCheck(IndentCheckDto indentCheckDto, Action action) {
        log.info("list {} client {} ", TRF_CLIENT_LIST.toString(), indentCheckDto.getClient(),
                null != indentCheckDto.getClient() ? indentCheckDto.getClient().length() : "");
        indentCheckDto.getResultMap().put(action,TRF_CLIENT_LIST.contains(indentCheckDto.getClient()));
    }

    /**
     * Compares zone ids with equals; both zones are non-null once setRequiredData has succeeded.
     */
    private void sameZoneTripCheck(IndentCheckDto indentCheckDto, Action action) {
        indentCheckDto.getResultMap().put(action, indentCheckDto.getOriginZone().getId().equals(indentCheckDto.getDestinationZone().getId()));
    }

    /**
     * Public entry: prepares the data, runs the decision chain, persists the outcome and returns
     * it. Steps that did not run appear as null in both the saved row and the response.
     */
    @Override
    public ValidityResponse checkIndentValidity(IndentTripDto indentTripDto){
        IndentCheckDto indentCheckDto = new IndentCheckDto();
        // A fresh map per call holds one Boolean per Action that ran.
        indentCheckDto.setResultMap(new HashMap<Action, Boolean>());
        // All day boundaries in this service use a fixed +05:30 offset, which keeps start-of-day
        // calculations free of daylight-saving shifts.
        indentCheckDto.setRefDateTime(DateTime.now().withZone(DateTimeZone.forOffsetHoursMinutes(5,30)));
        // When data loading fails, no step runs and the result map stays empty. The row and
        // response below are still produced.
        if(setRequiredData(indentTripDto, indentCheckDto)){
            nextAction(Action.SKIP_EVERYTHING, indentCheckDto);
        }
        // Persists on every path, including data-loading failure, so each request leaves an audit
        // row.
        saveValidityTestTable2(indentCheckDto);
        return getValidityResponse(indentCheckDto);
    }

    /**
     * Saves one row per request with each step's Boolean, the first created planning id, and the
     * recurring-fulfilment debug counters.
     */
    private void saveValidityTestTable2(IndentCheckDto indentCheckDto) {
        // Only the first planning id is stored; an empty, null or null-first list stores null.
        Long vehiclePlanningId = null != indentCheckDto.getDebugVehiclePlanningIdList()
                && indentCheckDto.getDebugVehiclePlanningIdList().size() > 0
                && null != indentCheckDto.getDebugVehiclePlanningIdList().get(0) ?
                indentCheckDto.getDebugVehiclePlanningIdList().get(0).longValue() : null;
        ValidityTestTable2 validityTestTable2 = new ValidityTestTable2(null,
                indentCheckDto.getResultMap().get(Action.CREATE_INDENT_TRIP),
                indentCheckDto.getResultMap().get(Action.SAME_ZONE_CHECK),
                indentCheckDto.getResultMap().get(Action.TRF_CHECK),
                indentCheckDto.getResultMap().get(Action.FORECAST_DATA_AVAILABLE_CHECK),
                indentCheckDto.getResultMap().get(Action.DEMAND_CHECK),
                indentCheckDto.getResultMap().get(Action.ACCUMULATION_CHECK),
                indentCheckDto.getResultMap().get(Action.RECURRING_TRIPS_FULFILLMENT_CHECK),
                vehiclePlanningId,
                indentCheckDto.getDebugVehicleSupplyCount(),
                indentCheckDto.getDebugRecurringPlanCount(),
                indentCheckDto.getDebugDailyRecurringPlanCount(),
                indentCheckDto.getDebugRecurringPlanCountWithBuffer(),
                indentCheckDto.getDebugProxyFulfilledIndents(),
                indentCheckDto.getDebugRecurringPlanFulfilled(),
                indentCheckDto.getRefDateTime());
        validityTestTable2Repository.save(validityTestTable2);
        log.info("Saved validity test table 2 with vehicle_planning_id {}", vehiclePlanningId);
    }

    /**
     * Maps the result map and the recurring-fulfilment figures into the response. Any value that
     * was not set is returned as null.
     */
    private ValidityResponse getValidityResponse(IndentCheckDto indentCheckDto) {
        return ValidityResponse.builder()
                .indentCreated(indentCheckDto.getResultMap().get(Action.CREATE_INDENT_TRIP))
                .sameZoneTripCheck(indentCheckDto.getResultMap().get(Action.SAME_ZONE_CHECK))
                .trfTripCheck(indentCheckDto.getResultMap().get(Action.TRF_CHECK))
                .forecastDataCheck(indentCheckDto.getResultMap().get(Action.FORECAST_DATA_AVAILABLE_CHECK))
                .demandCheck(indentCheckDto.getResultMap().get(Action.DEMAND_CHECK))
                .accumulationCheck(indentCheckDto.getResultMap().get(Action.ACCUMULATION_CHECK))
                .recurringTripFulfilled(indentCheckDto.getResultMap().get(Action.RECURRING_TRIPS_FULFILLMENT_CHECK))
                .vehicleSupplyList(indentCheckDto.getVehicleSupplyFilteredList())
                .startTime(indentCheckDto.getStartTime())
                .endTime(indentCheckDto.getEndTime())
                .schedulePlans(indentCheckDto.getSchedulePlans())
                .schedulePlanFulfilled(indentCheckDto.getSchedulePlanFulfilled())
                .unplannedTrips(indentCheckDto.getUnplannedTrips())
                .vehicleBuffer(indentCheckDto.getVehicleBuffer())
                .error(indentCheckDto.getError())
                .exception(indentCheckDto.getException())
                .build();
    }

    /**
     * Loads everything the checks read and stores it on the DTO, returning TRUE on success. A
     * missing origin or destination zone returns FALSE without recording an error. Any exception
     * records its message and returns FALSE, including null route ids, duplicate client codes or
     * duplicate route ids in the toMap calls, and repository failures.
     */
    private Boolean setRequiredData(IndentTripDto indentTripDto, IndentCheckDto indentCheckDto){
        try{
            // Both endpoints are resolved as client warehouse nodes to their zones.
            Zone originZone = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                    indentTripDto.getStartPoint().longValue());
            Zone destinationZone = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                    indentTripDto.getEndPoint().longValue());

            if(null == originZone || null == destinationZone){
                return Boolean.FALSE;
            }
            // The demand day is midnight at +05:30 of the placement day, while placementDateTime
            // keeps the exact time in that offset.
            DateTime demandDateTime = indentTripDto.getPlacementTime()
                    .withZone(DateTimeZone.forOffsetHoursMinutes(5,30)).withTimeAtStartOfDay();
            DateTime placementDateTime = indentTripDto.getPlacementTime()
                    .withZone(DateTimeZone.forOffsetHoursMinutes(5,30));
            VehicleType vehicleType = indentTripDto.getVehicleType();

            // Loads every client so that business types can be resolved for this indent here and
            // for each supply row in getExcessForZone.
            List<Client> clientList
                    = (List<Client>) clientMySQLRepository.findAll();
            Map<String, Client> clientMap = clientList.stream()
                    .collect(Collectors.toMap(Client::getCode, Function.identity()));
            BusinessType businessType = getBusinessTypeFromClient(clientMap.get(indentTripDto.getClient()));

            // ETA-derived arrival at the destination; the uncapped value is kept on the DTO
            // alongside the day-rounded one.
            DateTime availableDateTimeUncapped = availableDayUncapped(vehicleType,
                    indentTripDto.getClient(), indentTripDto.getRouteId().longValue(),
                    indentTripDto.getClientRouteId().longValue(), placementDateTime);
            // Rounds to the next midnight after the arrival, so an arrival at 14:00 makes the
            // following day the available day.
            DateTime availableDateTime = availableDateTimeUncapped
                    .plusDays(1).withTimeAtStartOfDay();

            // Exact-day lookup of the zone-pair forecast; a null result makes forecastDataCheck
            // fail.
            CurrentDemand originCurrentDemand = currentDemandRepository
                    .findByDemandTimestampAndOriginZoneIdAndDestinationZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
                            demandDateTime, originZone.getId(),
                            destinationZone.getId(), vehicleType, DemandLevel.ZONE, businessType);

            // Rows originating in the destination zone from the reference day's start through the
            // available day. The bounds are widened by one millisecond on each side so that rows
            // stamped exactly at either boundary are included.
            List<CurrentDemand> destinationCurrentDemandList
                    = currentDemandRepository
                    .findByDemandTimestampBetweenAndOriginZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
                            indentCheckDto.getRefDateTime().withTimeAtStartOfDay().minusMillis(1),
                            availableDateTime.plusMillis(1),
                            destinationZone.getId(), vehicleType, DemandLevel.ZONE, businessType);

            // All supply of this vehicle type with a known availability time; zone filtering
            // happens later in each check.
            List<VehicleSupply> vehicleSupplyList
                    = vehicleSupplyRepository.findByAvailabilityTimestampNotNullAndVehicleType(vehicleType);

            // Active plans are kept only when both endpoints are set and the actual vehicle type
            // matches. Both plan counters rely on this filtering.
            List<SchedulePlan> recurringPlanList = schedulePlanMySQLRepository.findByIsActiveTrue()
                    .stream().filter(s -> null!= s.getStartPointId() && null != s.getEndPointId()
                            && null != s.getActVehicleType() && s.getActVehicleType().equals(vehicleType))
                    .collect(Collectors.toList());

            List<ClientRoute> clientRouteList = (List<ClientRoute>) clientRouteMySqlRepository.findAll();
            // Route and warehouse maps are keyed by their Integer ids, while the hub map is keyed
            // by Long.
            Map<Integer, ClientRoute> clientRouteMap = clientRouteList.stream()
                    .collect(Collectors.toMap(ClientRoute::getId, Function.identity()));

            Map<Integer, ClientWareHouse> clientWareHouseMap = clientWareHouseService.getAllWarehouseMapByIds();

            Map<Long, Long> hubIdToZoneIdMap = zoneService.getHubIdToZoneIdMap();

            indentCheckDto.setRecurringPlanList(recurringPlanList);
            indentCheckDto.setOriginZone(originZone);
            indentCheckDto.setDestinationZone(destinationZone);
            indentCheckDto.setAvailableDateTime(availableDateTime);
            indentCheckDto.setAvailableDateTimeUncapped(availableDateTimeUncapped);
            indentCheckDto.setClient(indentTripDto.getClient());
            indentCheckDto.setDemandDateTime(demandDateTime);
            indentCheckDto.setVehicleType(vehicleType);
            indentCheckDto.setPlacementDateTime(placementDateTime);
            indentCheckDto.setOriginCurrentDemand(originCurrentDemand);
            indentCheckDto.setDestinationCurrentDemandList(destinationCurrentDemandList);
            indentCheckDto.setClientMap(clientMap);
            indentCheckDto.setBusinessType(businessType);
            indentCheckDto.setVehicleSupplyList(vehicleSupplyList);
            indentCheckDto.setIndentTripDto(indentTripDto);
            indentCheckDto.setClientRouteMap(clientRouteMap);
            indentCheckDto.setClientWareHouseMap(clientWareHouseMap);
            indentCheckDto.setHubIdToZoneIdMap(hubIdToZoneIdMap);


            log.info("Indent input {} ", indentTripDto.toString());
        return Boolean.TRUE;
        }
        catch (Exception ex){
            ex.printStackTrace();
            indentCheckDto.setException(ex.getMessage());
            return Boolean.FALSE;
        }
    }

    private void updateData(DateTime startTime, DateTime endTime) {
        demandSupplyService.updateDemandFulfillment(startTime, endTime);
        demandSupplyService.updateSchedulePlans(startTime, endTime);
    }

    /**
     * Owner ids 1 to 4 map to ECOM, GREEN, INDUSTRIAL and ZOOM respectively. A null client, null
     * owner id or any other id gives null, which the repository queries and supply filters then
     * use as given.
     */
    private BusinessType getBusinessTypeFromClient(Client client) {
        if(null == client || null == client.getBusinessOwnerId()){
            return null;
        }else{
            switch (client.getBusinessOwnerId()){
                case 1: return BusinessType.ECOM;
                case 2: return BusinessType.GREEN;
                case 3: return BusinessType.INDUSTRIAL;
                case 4: return BusinessType.ZOOM;
            }
        }
        return null;
    }

    /**
     * Fetches recurring or non-recurring line-haul trips for the window. Failures are rethrown as
     * IllegalStateException, as in getAllLineHaulTrips.
     */
    @Override
    public List<LineHaulTripDTO> getLineHaulTrips(DateTime startTime, DateTime endTime, Boolean recurring){
        RestTemplate restTemplate = new RestTemplate();
        // The Boolean flag is formatted as the third template argument after the two millis
        // values.
        String replaceUrl = String.format(lineHaulTripsUrl, startTime.getMillis(), endTime.getMillis(),
                recurring);
        try{
            ResponseEntity<LineHaulTripDTO[]> responseEntity
                    = restTemplate.getForEntity(replaceUrl, LineHaulTripDTO[].class);
            List<LineHaulTripDTO> lineHaulTripDTOList
                    = new ArrayList<>(Arrays.asList(responseEntity.getBody()));
            log.info("Received linehaultrips. size {}. url {}", lineHaulTripDTOList.size(), replaceUrl);
            return lineHaulTripDTOList;
        } catch (Exception ex){
            ex.printStackTrace();
            log.info("Error parsing linehaultrips for url {}", replaceUrl);
            throw new IllegalStateException("Error parsing linehaultrips for url " + replaceUrl, ex);
        }
    }

    /**
     * Asks the route ETA endpoint for the vehicle's arrival time and returns it at +05:30. Any
     * failure, such as a bad response or formatting error, falls back to placement plus one day.
     */
    private DateTime availableDayUncapped(VehicleType vehicleType, String client,
                                          Long routeId, Long clientRouteId, DateTime placementTime){
        RestTemplate restTemplate = new RestTemplate();
        String replaceUrl = String.format(primeRouteEtaUrl,
                vehicleType.toString(), client, routeId,
                clientRouteId, placementTime.getMillis());
        try{
            ResponseEntity<Long> responseEntity
                    = restTemplate.getForEntity(replaceUrl, Long.class);
            Long timestamp = responseEntity.getBody();
            log.info("Received timestamp {} and url {} ", timestamp, replaceUrl);
            // For a placement already in the past, the ETA is moved earlier by the same amount. A
            // placement 2 hours ago with an ETA at T returns T minus 2 hours.
            if(placementTime.isBefore(DateTime.now())){
                Long diffMillis = DateTime.now().getMillis() - placementTime.getMillis();
                return new DateTime(timestamp)
                        .minusMillis(diffMillis.intValue())
                        .withZone(DateTimeZone.forOffsetHoursMinutes(5,30));
            } else{
                return new DateTime(timestamp)
                        .withZone(DateTimeZone.forOffsetHoursMinutes(5,30));
            }
        } catch (Exception ex){
            log.info("FAILED to get timestamp from prime route eta url {}", replaceUrl);
            return placementTime.plusDays(1)
                    .withZone(DateTimeZone.forOffsetHoursMinutes(5,30));
        }
    }

    /**
     * Posts a single-waypoint ETA request from startNode to endNode and returns the reported
     * vehicle availability time. On any failure it returns start plus one day at +05:30.
     */
    private DateTime availableDayUncapped(NodeDto startNode, NodeDto endNode,
                                           DateTime startDateTime, VehicleType vehicleType){
        RestTemplate restTemplate = new RestTemplate();
        String replaceUrl = etaUrl;
        EtaRequestDto etaRequestDto = EtaRequestDto.builder()
                .waypoints(Arrays.asList(endNode)).previousNode(startNode)
                .arrivalTime(startDateTime).vehicleType(vehicleType).build();
        try{
            EtaResponseDto etaResponseDto = restTemplate.postForObject(replaceUrl, etaRequestDto, EtaResponseDto.class);
            log.info("eta_direct_api response timestamp {}, url {}"
                    , etaResponseDto.getVehicleAvailableTime(), replaceUrl);
            return etaResponseDto.getVehicleAvailableTime();
        } catch (Exception ex){
            ex.printStackTrace();
            return startDateTime.plusDays(1).withZone(DateTimeZone.forOffsetHoursMinutes(5,30));
        }
    }

    /**
     * Forecasts how many vehicles will sit unused in the zone at the start of availableDay,
     * carrying leftovers forward one day at a time from refDateTime. Null means availableDay
     * precedes refDateTime, or stepping back whole days never lands on it.
     */
    private Long getExcessForZone(Zone zone, DateTime availableDay, DateTime refDateTime,
                                  BusinessType businessType, Map<String, Client> clientMap,
                                  List<CurrentDemand> currentDemandList, List<VehicleSupply> vehicleSupplyData){
            // The recursion stops with null once it steps past refDateTime, and that null
            // propagates up through every later day.
            if(availableDay.isBefore(refDateTime) || null == refDateTime){
                return null;
            }

            // Only demand rows stamped exactly at the day being evaluated count toward that day.
            List<CurrentDemand> dailyDemandList = currentDemandList.stream()
                    .filter(cd -> cd.getDemandTimestamp().isEqual(availableDay))
                    .collect(Collectors.toList());
        // Demand is the rounded-up forecast plus scheduled demand, and fulfilment adds both
        // fulfilled parts. For example, a forecast of 6.2 plus 1 scheduled gives 8.
        Long dailyDemand = (long) Math.ceil(dailyDemandList.stream().mapToDouble(CurrentDemand::getDemand).sum())
                + dailyDemandList.stream().mapToLong(CurrentDemand::getScheduledDemand).sum();
        Long dailyDemandFulfilled = dailyDemandList.stream().mapToLong(CurrentDemand::getDemandFulfilled).sum()
                + dailyDemandList.stream().mapToLong(CurrentDemand::getScheduledDemandFulfilled).sum();

        // The base case uses equals, so it matches only when the instant and the zone both equal
        // refDateTime. The caller passes both values at +05:30.
        if(availableDay.equals(refDateTime)){
            // On the first day, supply is every vehicle in the zone that became available before
            // refDateTime, regardless of how early.
            List<VehicleSupply> vehicleSupplyList = vehicleSupplyData.stream()
                    .filter(vs -> zone.getId().equals(vs.getZoneId())
                            && vs.getAvailabilityTimestamp().isBefore(refDateTime))
                    .collect(Collectors.toList());
            Long supply = 0L;
            if(null != vehicleSupplyList){
                // A vehicle counts when its client's business type matches, or when its client or
                // owner is unknown, since a null type is accepted.
                supply = vehicleSupplyList.stream().filter(
                        v -> Objects.equals(businessType, getBusinessTypeFromClient(clientMap.get(v.getClientCode())))
                        || null == getBusinessTypeFromClient(clientMap.get(v.getClientCode()))).count();
            }
            // Floored at zero, so unmet demand is never carried forward. Supply 5 against demand 7
            // with 4 fulfilled leaves 3 outstanding and an excess of 2.
            return Math.max(0, supply - (dailyDemand - dailyDemandFulfilled));
        } else{
            // Each later day builds on the previous day's excess; the recursion depth equals the
            // number of days between refDateTime and availableDay.
            Long prevExcess = getExcessForZone(zone, availableDay.minusDays(1), refDateTime, businessType, clientMap,
                    currentDemandList, vehicleSupplyData);
            if(null != prevExcess){
                // Adds only vehicles arriving strictly between the previous day's start and this
                // day's start; a vehicle stamped exactly on either boundary is not counted here.
                List<VehicleSupply> vehicleSupplyList = vehicleSupplyData.stream()
                        .filter(vs -> zone.getId().equals(vs.getZoneId())
                                && vs.getAvailabilityTimestamp().isBefore(availableDay)
                                && vs.getAvailabilityTimestamp().isAfter(availableDay.minusDays(1)))
                        .collect(Collectors.toList());
                Long currentSupply = prevExcess;
                if(null != vehicleSupplyList){
                    currentSupply += vehicleSupplyList.stream().filter(
                            v -> Objects.equals(businessType, getBusinessTypeFromClient(clientMap.get(v.getClientCode())))
                                    || null == getBusinessTypeFromClient(clientMap.get(v.getClientCode()))).count();
                }
                // Continuing the example: an excess of 2 plus 4 arrivals, against 5 outstanding
                // demand, gives 1.
                return Math.max(0, currentSupply - (dailyDemand - dailyDemandFulfilled));
            }else{
                return null;
            }
        }
    }

    /**
     * Averages zone-level forecast demand over the seven days from demandDateTime, excluding
     * Sunday, and rounds up. Any seven consecutive days contain exactly one Sunday, so the divisor
     * is always 6.
     */
    private Long getZoneDemandAverage6Days(Long zoneId, DateTime demandDateTime,
                                       VehicleType vehicleType, BusinessType businessType){
        // The window runs from demandDateTime to six days later, with one millisecond of padding
        // at each end so both end days are included.
        List<CurrentDemand> currentDemandList
                = currentDemandRepository
                .findByDemandTimestampBetweenAndOriginZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
                        demandDateTime.minusMillis(1),
                        demandDateTime.plusDays(6).plusMillis(1),
                        zoneId, vehicleType, DemandLevel.ZONE, businessType);
        // Joda numbers Sunday as day 7, and the day is read at +05:30 so that rows near midnight
        // fall on the right local day.
        currentDemandList = currentDemandList
                .stream()
                .filter(d -> 7 != d.getDemandTimestamp().withZone(DateTimeZone.forOffsetHoursMinutes(5,30)).getDayOfWeek())
                .collect(Collectors.toList());
        // The sum is rounded up twice, once on the total and once after dividing. A total of 31.2
        // becomes 32, and 32 / 6 = 5.33 rounds to 6.
        Long netDemand = (long) Math.ceil(currentDemandList.stream().mapToDouble(CurrentDemand::getDemand).sum());
        return (long)Math.ceil(netDemand / 6.0);
    }

    /**
     * Counts plans whose start point resolves to the given zone, ignoring placement time and date;
     * this is the daily figure behind the vehicle buffer.
     */
    private Long getScheduledTripCount(List<SchedulePlan> recurringPlanList, Zone zone,
                                       Map<Integer, ClientWareHouse> clientWareHouseMap, Map<Long, Long> hubIdToZoneIdMap) {
        Long count = 0L;
        for(SchedulePlan schedulePlan : recurringPlanList){
            Long schedulePlanZoneId = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                    schedulePlan.getStartPointId().longValue(), clientWareHouseMap, hubIdToZoneIdMap);
            if(null != schedulePlanZoneId && schedulePlanZoneId.equals(zone.getId())){
                count ++;
            }
        }
        return count;
    }

    /**
     * Expands each plan onto every calendar day touched by the window and counts the occurrences
     * that start in the origin zone with a placement inside the window. From 10:00 on day 1 to
     * 10:00 on day 3, an 08:00 plan counts on days 2 and 3 only, giving 2.
     */
    private Long getScheduledTripCount(DateTime startTime, DateTime endTime, Zone originZone,
                                       List<SchedulePlan> recurringPlanList, Map<Integer, ClientWareHouse> clientWareHouseMap,
                                       Map<Long, Long> hubIdToZoneIdMap) {
        Long count = 0L;
        // Day keys run from the start day's midnight to the end day's midnight at +05:30, both
        // inclusive, so partial days at either end are still expanded.
        Map<Long, List<SchedulePlan>> dateToSchedulePlanListMap = getDateToSchedulePlanListMap(
                startTime.withZone(DateTimeZone.forOffsetHoursMinutes(5,30)).withTimeAtStartOfDay(),
                endTime.withZone(DateTimeZone.forOffsetHoursMinutes(5,30)).withTimeAtStartOfDay(),
                recurringPlanList);

        for(Long dateTimeMillis : dateToSchedulePlanListMap.keySet()){
            List<SchedulePlan> tempSchedulePlanList = dateToSchedulePlanListMap.get(dateTimeMillis);
            DateTime tempStartTime = new DateTime(dateTimeMillis, DateTimeZone.forOffsetHoursMinutes(5,30));
            for(SchedulePlan schedulePlan : tempSchedulePlanList){
                Long schedulePlanZoneId = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                        schedulePlan.getStartPointId().longValue(), clientWareHouseMap, hubIdToZoneIdMap);
                if(originZone.getId().equals(schedulePlanZoneId)){
                    DateTime placementDateTime = getPlacementDateTime(schedulePlan.getPlacementTime(), tempStartTime);
                    // Inclusive at both ends: a placement exactly at startTime or endTime counts.
                    if(placementDateTime.isEqual(startTime) ||
                            placementDateTime.isEqual(endTime) ||
                            (placementDateTime.isBefore(endTime) && placementDateTime.isAfter(startTime))){
                        count ++;
                    }
                } else{
                    if(null == schedulePlanZoneId){
                        log.info("Found null schedulePlanZoneId for startPointId {}", schedulePlan.getStartPointId());
                    }
                }
            }
        }
        return count;
    }


    /**
     * Places the plan's time of day on the given date. Hours, minutes and seconds are added to
     * midnight using the deprecated java.sql.Time getters.
     */
    private DateTime getPlacementDateTime(Time placementTime, DateTime startDateTime) {
        return startDateTime.withTimeAtStartOfDay()
                .plusHours(placementTime.getHours())
                .plusMinutes(placementTime.getMinutes())
                .plusSeconds(placementTime.getSeconds());
    }

    /**
     * Maps each day's midnight millis, from startDate to endDate inclusive, to the same list of
     * plans with both endpoints set. No weekday filtering is applied, so every plan appears on
     * every day.
     */
    private Map<Long, List<SchedulePlan>> getDateToSchedulePlanListMap(DateTime startDate,  DateTime endDate,
                                                                       List<SchedulePlan> schedulePlanListDataSet){
        Map<Long, List<SchedulePlan>> dateToSchedulePlanListMap = new HashMap<>();
        // A HashMap is used, so the caller iterates the days in no fixed order; its counting does
        // not depend on order.
        while(startDate.isBefore(endDate) || startDate.equals(endDate)){
            List<SchedulePlan> schedulePlanList = schedulePlanListDataSet.stream()
                    .filter(s -> null != s.getStartPointId() && null != s.getEndPointId())
                    .collect(Collectors.toList());
            dateToSchedulePlanListMap.put(startDate.getMillis(), schedulePlanList);
            startDate = startDate.plusDays(1);
        }
        return dateToSchedulePlanListMap;
    }




}

/*
 * Validates ad hoc truck indents against zone-level demand forecasts and maintains the dated
 * demand, fulfilment and schedule counters that validation reads. Uploaded forecast sheets become
 * weekly Demand rows, createCurrentDemandList turns them into per-day CurrentDemand rows, and
 * updateDemandFulfillment and updateSchedulePlans refresh those rows from the remote line-haul
 * trip service and the active schedule plans. isIndentValid combines one such row with an
 * accumulation check on the destination zone and a supply-versus-schedule check that can reserve
 * the indent in the proxy pool. Rows written by different methods meet through shared string keys
 * built on day starts at a fixed +05:30 offset.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Client;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.model.SchedulePlan;
import com.dortavik.common.repository.mysql.ClientMySQLRepository;
import com.dortavik.common.repository.mysql.ClientRouteMySqlRepository;
import com.dortavik.common.repository.mysql.SchedulePlanMySQLRepository;
import com.dortavik.common.service.ClientWareHouseService;
import com.dortavik.common.service.HubService;
import com.dortavik.indentservice.common.dto.AccumulationDTO;
import com.dortavik.indentservice.common.dto.HopPolylineDto;
import com.dortavik.indentservice.common.dto.IndentForecastWbEntry;
import com.dortavik.indentservice.common.dto.LineHaulTripDTO;
import com.dortavik.indentservice.common.dto.ValidityDto;
import com.dortavik.indentservice.common.dto.VehicleSupplyDto;
import com.dortavik.indentservice.common.dto.YieldWbEntry;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.CwhType;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.Status;
import com.dortavik.indentservice.common.enums.ValidityStatusType;
import com.dortavik.indentservice.common.model.CurrentDemand;
import com.dortavik.indentservice.common.model.Demand;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.model.ProxyPool;
import com.dortavik.indentservice.common.model.VehicleSupply;
import com.dortavik.indentservice.common.model.Yield;
import com.dortavik.indentservice.common.model.Zone;
import com.dortavik.indentservice.common.repository.CurrentDemandRepository;
import com.dortavik.indentservice.common.repository.DemandRepository;
import com.dortavik.indentservice.common.repository.IndentTripRepository;
import com.dortavik.indentservice.common.repository.ProxyPoolRepository;
import com.dortavik.indentservice.common.repository.VehicleSupplyRepository;
import com.dortavik.indentservice.common.repository.YieldRepository;
import com.dortavik.indentservice.common.service.DemandSupplyService;
import com.dortavik.indentservice.common.service.TestingService;
import com.dortavik.indentservice.common.service.ValidityTestTableService;
import com.dortavik.indentservice.common.service.ZoneService;

import java.math.BigInteger;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Apart from the static polyline cache, the service keeps no state of its own; every method reads
 * repositories or remote endpoints fresh. Results still depend on what earlier calls saved.
 * createCurrentDemand rows must exist before isIndentValid can find a CurrentDemand.
 * fulfilScheduledTrips counts the proxy pool rows that earlier validations wrote.
 */
@Service
public class DemandSupplyServiceImpl implements DemandSupplyService {
    private static final Logger log = LoggerFactory.getLogger(DemandSupplyServiceImpl.class);

    /**
     * Three-part key origin:destination:vehicle type, used where every row already shares one day
     * and one business type, as in createCurrentDemandList and refreshCurrentDemand. Ids 12 and 34
     * with TYPE_32 give 12:34:TYPE_32. A null argument formats as the text null rather than
     * throwing.
     */
    private static final String ZONE_VEHICLE_TYPE_KEY = "%d:%d:%s";
    /**
     * Five-part key origin:destination:vehicle type:day-start millis:business type that joins
     * CurrentDemand rows with line-haul trips and schedule plans. It matches only when every
     * producer takes the day start at the +05:30 offset, because the millis differ in any other
     * zone. A null business type becomes the literal null segment.
     */
    private static final String ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY = "%d:%d:%s:%d:%s";
    /**
     * Share of the destination's average daily demand that the projected excess may reach before
     * accumulationCheck fails: with an average of 4, an excess of up to 2 passes.
     */
    private static final Double ACCUMULATION_EXCESS_MULTIPLIER = 0.5;
    /**
     * Headroom over the forecast, used as maxDemand = ceil(demand + demand × 0.3). A forecast of
     * 7.5 gives 9.75, which rounds up to 10.
     */
    private static final Double VARIATION = 0.3;
    /**
     * Speed getTat uses for ADHOC requests. It is lower than the regular speed, so the same
     * distance yields a longer travel time.
     */
    private static final Double ADHOC_SPEED = 27d;
    /**
     * Speed getTat uses for every request type other than ADHOC.
     */
    private static final Double REGULAR_SPEED = 42d;
    /**
     * Client codes whose indents isIndentValid accepts without any demand check. Their line-haul
     * trips are left out of every fulfilment count and key map.
     */
    private static final List<String> TRF_CLIENT_LIST = Arrays.asList("RVG", "TRF", "BTRF", "UTRF", "MTRF", "VYOM");
    /**
     * Extra share of scheduled trips that fulfilScheduledTrips keeps in reserve, rounded up. Five
     * scheduled trips need ceil(0.5) = 1 more; zero trips need none.
     */
    private static final Double SCHEDULED_BUFFER = 0.1;

    /**
     * Polyline responses keyed by the fully formatted request URL, shared by getTat and
     * getDistanceInMeters and by every instance of the class. Entries are only ever added. Failed
     * calls are not stored, so they are retried on the next request.
     */
    private static Map<String, HopPolylineDto> hopPolylineMap = new ConcurrentHashMap<>();

    /**
     * Format string filled, in this order, with start millis, end millis and the recurring flag,
     * by getLineHaulTripList and TESTUpdateDemandFulfillment.
     */
    @Value("${planning.linehaultrips.url}")
    public String lineHaulTripsUrl;

    /**
     * Format string filled by availableDay with vehicle type, client code, route id, client route
     * id and placement millis.
     */
    @Value("${prime.tracking.eta.url}")
    public String etaUrl;

    /**
     * Format string filled with start node type, start node id, end node type and end node id. The
     * formatted result doubles as the cache key in hopPolylineMap.
     */
    @Value("${prime.tracking.hop.polyline.url}")
    private String hopPolylineUrl;

    @Autowired
    private HubService hubService;
    @Autowired
    private CurrentDemandRepository currentDemandRepository;
    @Autowired
    private DemandRepository demandRepository;
    @Autowired
    private SchedulePlanMySQLRepository schedulePlanMySQLRepository;
    @Autowired
    private ZoneService zoneService;
    @Autowired
    private ClientRouteMySqlRepository clientRouteMySqlRepository;
    @Autowired
    private ClientWareHouseService clientWareHouseService;
    @Autowired
    private VehicleSupplyRepository vehicleSupplyRepository;
    @Autowired
    private IndentTripRepository indentTripRepository;
    @Autowired
    private YieldRepository yieldRepository;
    @Autowired
    private TestingService testingService;
    @Autowired
    private ValidityTestTableService validityTestTableService;
    @Autowired
    private ClientMySQLRepository clientMySQLRepository;
    @Autowired
    private ProxyPoolRepository proxyPoolRepository;

    /**
     * Records one indent in the proxy pool with the caller's fulfilled flag and with the origin
     * zone resolved from its start warehouse. A null trip or a start warehouse that resolves to no
     * zone writes nothing and only logs.
     */
    @Override
    public void updateProxyPool(final IndentTrip indentTrip, final Boolean fulfilled) {
        if (null == indentTrip) {
            return;
        }
        final Zone originZone = zoneService.getZoneFromNode(
            NodeType.CLIENT_WAREHOUSE, indentTrip.getStartPoint().longValue());
        if (null == originZone) {
            log.info("OriginZone not found for indent start point id {}", indentTrip.getStartPoint());
            return;
        }
        final ProxyPool proxyPool = ProxyPool
            .builder()
            .indentTripId(indentTrip.getIndentTripId())
            .placementTimestamp(indentTrip.getPlacementTime())
            .vehicleType(indentTrip.getVehicleType())
            .originZoneId(originZone.getId())
            .fulfilled(fulfilled)
            .build();
        proxyPoolRepository.save(proxyPool);
        log.info("saved proxy pool with indent_trip_id {}", indentTrip.getIndentTripId());
    }

    /**
     * Validates a batch of indents, then enforces forecast limits across the batch itself. Each id
     * is first checked alone through isIndentValid. Ids missing from the repository come back as
     * INDENT_TRIP_ID_DOES_NOT_EXIST with no trip id. The result keeps the input order, and every
     * entry is stored through validityTestTableService together with the vehicle number the caller
     * proposed.
     */
    @Override
    public List<ValidityDto> isIndentValidById(final List<BigInteger> indentTripIdList, final String user,
                                               final Map<BigInteger, String> indentTripIdToVehicleNumberMap) {
        log.info("received indentTripIdToVehicleMap {} user {} indent trip List {}", indentTripIdToVehicleNumberMap,
            user, indentTripIdList.toString());
        final List<ValidityDto> validityDtoList = new ArrayList<>();
        // Collectors.toMap throws IllegalStateException if the repository returns the same trip id
        // twice. A duplicate in the input list only validates the same trip twice.
        final List<IndentTrip> indentTripList = indentTripRepository.findByIndentTripIdIn(indentTripIdList);
        final Map<BigInteger, IndentTrip> indentTripMap = indentTripList.stream()
            .collect(Collectors.toMap(IndentTrip::getIndentTripId, Function.identity()));
        indentTripIdList.forEach(indentTripId -> {
            final IndentTrip indentTrip = indentTripMap.get(indentTripId);
            // Each single validation may save a proxy pool row through fulfilScheduledTrips. If
            // the first validation of a repeated id reserved the trip, the second finds that row
            // and is treated as fulfilled.
            validityDtoList.add(isIndentValid(indentTrip));
        });

        // Counts, per five-part key, the OK entries already seen in this batch. Later entries then
        // treat earlier ones as fulfilled, even though nothing was written to CurrentDemand.
        final Map<String, Long>  currentDemandToDemandFulfilledMap = new HashMap<>();
        for (ValidityDto validityDto: validityDtoList) {
            validityDto.setUser(user);
            final String recommendedVehicle = null == validityDto.getIndentTripId() ? null :
                indentTripIdToVehicleNumberMap.get(BigInteger.valueOf(validityDto.getIndentTripId()));

            // An indent the caller has no vehicle for cannot be placed, so an otherwise OK result
            // is downgraded. Results that already failed keep their own status.
            if (null == recommendedVehicle && ValidityStatusType.OK.equals(validityDto.getStatus())) {
                validityDto.setStatus(ValidityStatusType.VEHICLE_NOT_AVAILABLE);
                validityDto.setValid(false);
            }

            // Saved before the batch adjustment below, so the stored record shows each indent's
            // standalone verdict rather than the batch-adjusted one.
            validityTestTableService.saveValidityDto(validityDto, recommendedVehicle);

            // The first OK entry for a key seeds the count at 1 and is left as it is; later ones
            // are adjusted only when valid. Example: two valid entries share a key with
            // demandFulfilled 3 and maxDemand 4. The first stays OK. The second becomes 3 + 1 = 4,
            // which is not below 4, so it turns DEMAND_EXCEEDS_FORECAST and the count rises to 2.
            if (validityDto.getStatus().equals(ValidityStatusType.OK)) {
                final String key = String.format(ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY,
                    validityDto.getOriginZoneId(),validityDto.getDestinationZoneId(),
                    validityDto.getVehicleType(),validityDto.getDemandTimestamp().getMillis(),
                        validityDto.getBusinessType());
                if (null != currentDemandToDemandFulfilledMap.get(key)) {
                    if (validityDto.getValid()) {
                        validityDto.setDemandFulfilled(
                            validityDto.getDemandFulfilled() + currentDemandToDemandFulfilledMap.get(key));
                        validityDto.setValid(validityDto.getDemandFulfilled() < validityDto.getMaxDemand());
                        validityDto
                            .setStatus(validityDto.getValid() ? ValidityStatusType.OK :
                                ValidityStatusType.DEMAND_EXCEEDS_FORECAST);
                        currentDemandToDemandFulfilledMap.put(key,currentDemandToDemandFulfilledMap.get(key) + 1L);
                    }
                } else {
                    currentDemandToDemandFulfilledMap.put(key,1L);
                }
            }
        }

        return validityDtoList;
    }

    /**
     * Decides whether one indent may be raised, checking in this order: a missing trip, then a
     * listed client (valid, TRF_TRIP), then a missing client code (valid, UNKNOWN_CLIENT).
     * Otherwise it runs the zone forecast, accumulation and scheduled-trip checks and combines
     * them in createValidityDto. Any exception in that last stage, such as an unresolved zone or a
     * failed line-haul fetch, is caught and reported as an invalid ERROR result. The last stage
     * can save a proxy pool row as a side effect.
     */
    @Override
    public ValidityDto isIndentValid(final IndentTrip indentTrip) {

        if (null == indentTrip) {
            return ValidityDto
                .builder()
                .status(ValidityStatusType.INDENT_TRIP_ID_DOES_NOT_EXIST)
                .build();
        }

        if (null != indentTrip.getClient() && TRF_CLIENT_LIST.contains(indentTrip.getClient())) {
            return ValidityDto
                .builder()
                .status(ValidityStatusType.TRF_TRIP)
                .valid(true)
                .indentTripId(indentTrip.getIndentTripId().longValue())
                .requestType(RequestType.ADHOC)
                .build();
        }

        if (null == indentTrip.getClient()) {
            return ValidityDto
                .builder()
                .status(ValidityStatusType.UNKNOWN_CLIENT)
                .valid(true)
                .indentTripId(indentTrip.getIndentTripId().longValue())
                .requestType(RequestType.ADHOC)
                .build();
        }

        final String clientCode = indentTrip.getClient();
        // A code with no client row gives a null Client, which getBusinessTypeFromClient maps to a
        // null business type. The demand lookup below then searches for rows whose business type
        // is null.
        final Client client = clientMySQLRepository.findByCode(clientCode);

        final VehicleType vehicleType = indentTrip.getVehicleType();
        final DateTime placementTimestamp = indentTrip.getPlacementTime();
        final BusinessType businessType = getBusinessTypeFromClient(client);
        try {
            final Zone originZone = zoneService.getZoneFromNode(
                NodeType.CLIENT_WAREHOUSE, indentTrip.getStartPoint().longValue());
            final Zone destinationZone = zoneService.getZoneFromNode(
                NodeType.CLIENT_WAREHOUSE, indentTrip.getEndPoint().longValue());
            // The demand row is looked up by the placement's day start at +05:30, the same instant
            // that createCurrentDemand and updateDemandFulfillment store. A placement at 01:00
            // local time therefore counts against that local day, not the previous UTC day.
            final CurrentDemand currentDemand =
                currentDemandRepository.findByDemandTimestampAndOriginZoneIdAndDestinationZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
                    placementTimestamp.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay(),
                    originZone.getId(),destinationZone.getId(),vehicleType, DemandLevel.ZONE, businessType);

            final AccumulationDTO accumulationDTO = accumulationCheck(indentTrip, businessType);
            // Runs before createValidityDto, so its proxy pool save happens whether or not the
            // forecast check passes.
            final Boolean isScheduledTripsFulfilled = fulfilScheduledTrips(indentTrip);
            // The last flag is true only when the placement lies more than 24 hours after now.
            // createValidityDto marks the result as in the proxy pool only when this flag and the
            // scheduled check are both true.
            return createValidityDto(currentDemand, accumulationDTO, clientCode, vehicleType, originZone.getId(),
                destinationZone.getId(), indentTrip.getIndentTripId().longValue(),
                placementTimestamp.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay(),
                businessType, isScheduledTripsFulfilled, DateTime.now().plusHours(24).isBefore(
                    indentTrip.getPlacementTime()));
        } catch (final Exception ex) {
            ex.printStackTrace();
            return ValidityDto
                .builder()
                .status(ValidityStatusType.ERROR)
                .requestType(RequestType.ADHOC)
                .valid(false)
                .indentTripId(indentTrip.getIndentTripId().longValue())
                .build();
        }
    }

    /**
     * Counts active schedule-plan placements that start in the origin zone with the given vehicle
     * type. Each plan's time of day is laid onto every calendar day of the window and counted when
     * it falls within startTime and endTime, inclusive. Example: from 10:00 on day D to 14:00 on
     * D+2, a plan at 09:00 counts on D+1 and D+2 but not on D, giving 2. Each plan's start
     * warehouse is resolved once per day.
     */
    private Long getScheduledTripCount(final DateTime startTime, final DateTime endTime,
                                       final Zone originZone, final VehicleType vehicleType) {
        final List<SchedulePlan> schedulePlanList = schedulePlanMySQLRepository.findByIsActiveTrue();
        final Map<Long, List<SchedulePlan>> dateToSchedulePlanListMap =
            getDateToSchedulePlanListMap(startTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).
                    withTimeAtStartOfDay(), endTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).
                    withTimeAtStartOfDay(), schedulePlanList);
        Long count = 0L;
        for (final Long dateTimeMillis: dateToSchedulePlanListMap.keySet()) {
            final List<SchedulePlan> tempSchedulePlanList = dateToSchedulePlanListMap.get(dateTimeMillis);
            // The day key is turned back into a DateTime in the JVM default zone, and
            // getPlacementDateTime takes the start of day in that zone. Placements are therefore
            // laid onto days as the default zone sees them.
            final DateTime tempStartTime = new DateTime(dateTimeMillis);
            for (final SchedulePlan schedulePlan: tempSchedulePlanList) {
                final Zone schedulePlanZone = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                    schedulePlan.getStartPointId().longValue());
                if (originZone.getId().equals(schedulePlanZone.getId())
                    && vehicleType.equals(schedulePlan.getActVehicleType())) {
                    final DateTime placementDateTime = getPlacementDateTime(
                        schedulePlan.getPlacementTime(), tempStartTime);
                    if (placementDateTime.isEqual(startTime) || placementDateTime.isEqual(endTime) ||
                        (placementDateTime.isBefore(endTime) && placementDateTime.isAfter(startTime))) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts supply vehicles of one type in the origin zone by availability time. With a null
     * start it counts every vehicle available before endTime; otherwise it uses the repository's
     * between range.
     */
    private Long getSupplyCount(final DateTime startTime, final DateTime endTime,
                                final VehicleType vehicleType, final Zone originZone) {
        if (null == startTime) {
            return vehicleSupplyRepository
                .countByZoneIdAndAvailabilityTimestampLessThanAndVehicleType(
                    originZone.getId(), endTime, vehicleType);
        }
        return vehicleSupplyRepository
            .countByZoneIdAndAvailabilityTimestampBetweenAndVehicleType(
                originZone.getId(), startTime, endTime, vehicleType);
    }

    /**
     * Counts recurring line-haul trips of the vehicle type in the window whose start resolves to
     * the origin zone. Trips, client routes, warehouses and the hub-to-zone map are fetched again
     * on every call. A failed trip fetch throws IllegalStateException, which isIndentValid turns
     * into ERROR. Trips with no vehicle type or no resolvable start zone are not counted.
     */
    private Long getScheduledDemandFulfilled(final DateTime startTime, final DateTime endTime,
                                             final VehicleType vehicleType, final Zone originZone) {
        final List<LineHaulTripDTO> lineHaulTripList = getLineHaulTripList(startTime, endTime, true);
        final List<ClientRoute> clientRouteList = (List<ClientRoute>) clientRouteMySqlRepository.findAll();
        final Map<Integer, ClientRoute> clientRouteMap = clientRouteList.stream()
            .collect(Collectors.toMap(ClientRoute::getId, Function.identity()));

        final Map<Integer, ClientWareHouse> clientWareHouseMap =
            clientWareHouseService.getAllWarehouseMapByIds();
        final Map<Long, Long> hubIdToZoneIdMap = zoneService.getHubIdToZoneIdMap();
        Long count = 0L;
        for (final LineHaulTripDTO lineHaulTripDTO: lineHaulTripList) {
            if (null != lineHaulTripDTO.getVehicleType() && vehicleType.equals(lineHaulTripDTO.getVehicleType())) {
                final Long lhtOriginZoneId = zoneService.getStartZoneId(
                    lineHaulTripDTO, clientWareHouseMap, clientRouteMap, hubIdToZoneIdMap);
                if (null != lhtOriginZoneId && lhtOriginZoneId.equals(originZone.getId())) {
                    count++;
                }
            }
        }
        return count;

    }

    /**
     * Places a time of day on the day of startDateTime. For example, 18:30:00 on day D gives D at
     * 18:30.
     */
    private DateTime getPlacementDateTime(final Time placementTime, final DateTime startDateTime) {
        return startDateTime.withTimeAtStartOfDay().plusHours(placementTime.getHours())
            .plusMinutes(placementTime.getMinutes())
            .plusSeconds(placementTime.getSeconds());
    }

    /**
     * Maps each day start from startDate through endDate, inclusive and one day apart, to the
     * plans that have both a start and an end point. Every day gets the same filtered list,
     * because the filter does not look at the date. D to D+2 yields three keys; a start after the
     * end yields an empty map.
     */
    private Map<Long, List<SchedulePlan>> getDateToSchedulePlanListMap(final DateTime startDate,
                                                                       final DateTime endDate,
                                                                       final List<SchedulePlan> schedulePlanListDataSet) {
        final Map<Long, List<SchedulePlan>> dateToSchedulePlanListMap = new HashMap<>();
        DateTime tempDate = startDate;
        while (tempDate.isBefore(endDate) || tempDate.equals(endDate)) {
            final List<SchedulePlan> schedulePlanList = schedulePlanListDataSet.stream()
                .filter(s -> ((null != s.getStartPointId() && null != s.getEndPointId())))
                .collect(Collectors.toList());
            dateToSchedulePlanListMap.put(tempDate.getMillis(),schedulePlanList);
            tempDate = tempDate.plusDays(1);
        }
        return dateToSchedulePlanListMap;
    }


    /**
     * Counts proxy pool rows in the origin zone, for the vehicle type, whose placement lies in the
     * window and whose fulfilled flag is still false. These are indents that earlier validations
     * reserved against supply and that no later update has marked as fulfilled.
     */
    private Long getProxyFulfilledIndents(final DateTime startTime, final DateTime endTime,
                                          final VehicleType vehicleType, final Zone originZone) {
        final Long proxyFulfilledIndentCount = proxyPoolRepository
            .countByPlacementTimestampNotNullAndPlacementTimestampBetweenAndVehicleTypeAndOriginZoneIdAndFulfilled(
                startTime, endTime, vehicleType, originZone.getId(), false);
        log.info("[PROXY FULFILLED INDENTS] {} startTime {}, endTime {}, vehicleType {}, originZoneId {}-{}",
            proxyFulfilledIndentCount, startTime, endTime, vehicleType, originZone.getZoneName(), originZone.getId());
        return proxyFulfilledIndentCount;
    }

    /**
     * Decides whether origin-zone supply still covers the scheduled trips after subtracting
     * indents already reserved. An indent already in the proxy pool returns true without
     * recounting, so it is never reserved twice. Otherwise the window runs from now to 24 hours
     * past the later of "now plus 24 hours" and the placement. A passing check reserves the indent
     * by saving a pool row.
     */
    private Boolean fulfilScheduledTrips(final IndentTrip indentTrip) {
        final ProxyPool proxyPool = proxyPoolRepository.findByIndentTripId(indentTrip.getIndentTripId());
        if (null != proxyPool) {
            return true;
        }
        final Zone originZone = zoneService.getZoneFromNode(
            NodeType.CLIENT_WAREHOUSE, indentTrip.getStartPoint().longValue());
        DateTime endTime;
        // Example: a placement 10 hours ahead gives an end of now + 48 hours. A placement 72 hours
        // ahead gives placement + 24 hours, that is now + 96 hours.
        if (indentTrip.getPlacementTime().isBefore(DateTime.now().plusHours(24))) {
            endTime = DateTime.now().plusHours(24);
        } else {
            endTime = indentTrip.getPlacementTime();
        }
        endTime = endTime.plusHours(24);
        final Long proxyFulfilled = getProxyFulfilledIndents(DateTime.now(), endTime,
            indentTrip.getVehicleType(), originZone);
        final Long scheduledFulfilledTrips = getScheduledDemandFulfilled(DateTime.now(), endTime,
            indentTrip.getVehicleType(), originZone);
        // Supply is counted from the earliest record up to the window end, so vehicles already
        // available before now count too.
        final Long supply = getSupplyCount(null, endTime, indentTrip.getVehicleType(),
            originZone);
        final Long scheduledTripCount = getScheduledTripCount(DateTime.now(), endTime, originZone,
            indentTrip.getVehicleType());
        final Long scheduledTripCountWithBuffer = scheduledTripCount + 
                (long) Math.ceil(scheduledTripCount * SCHEDULED_BUFFER);
        // Worked case: supply 10, reserved 2, and scheduled 5 buffered to 6, with 3 already
        // fulfilled. Then 10 − 2 = 8 exceeds 6 − 3 = 3, so the check passes. The comparison is
        // strict, so equal sides fail.
        final Boolean scheduledTripFulfilled = supply - proxyFulfilled > (scheduledTripCountWithBuffer) -
            scheduledFulfilledTrips;
        log.info("Supply {} proxyFulfilled {} scheduledTripCount {} scheduledFulfilledTrips {} scheduledFulfilledTrips" +
                " {} end time {}", supply, proxyFulfilled, scheduledTripCount, scheduledFulfilledTrips,
            scheduledTripFulfilled, endTime);
        if (scheduledTripFulfilled) {
            saveIndentTripInProxyPool(indentTrip, originZone);
        }
        return scheduledTripFulfilled;
    }

    /**
     * Reserves the indent with fulfilled set to false. From then on it counts in
     * getProxyFulfilledIndents for later validations, and fulfilScheduledTrips returns true at
     * once for this trip.
     */
    private void saveIndentTripInProxyPool(final IndentTrip indentTrip, final Zone originZone) {
        final ProxyPool proxyPool = ProxyPool
            .builder()
            .fulfilled(false)
            .indentTripId(indentTrip.getIndentTripId())
            .originZoneId(originZone.getId())
            .placementTimestamp(indentTrip.getPlacementTime())
            .vehicleType(indentTrip.getVehicleType())
            .build();
        proxyPoolRepository.save(proxyPool);
    }

    /**
     * Combines the demand row and the check results into the verdict. Later steps override earlier
     * ones: first the forecast status, then a same-zone trip becomes valid, and last a failed
     * scheduled check makes the result invalid regardless of the rest. The accumulation figures
     * are copied even when no demand row exists.
     */
    private ValidityDto createValidityDto(final CurrentDemand currentDemand, final AccumulationDTO accumulationDTO,
                                          final String client, final VehicleType vehicleType,
                                          final Long originZoneId, final Long destinationZoneId,
                                          final Long indentTripId, final DateTime demandDateTime,
                                          final BusinessType businessType,
                                          final Boolean isScheduledTripsFulfilled,
                                          final Boolean isOutsidePlanningWindow
                                          ) {
        final ValidityDto validityDto = ValidityDto
            .builder()
            .client(client)
            .vehicleType(vehicleType)
            .originZoneId(originZoneId)
            .destinationZoneId(destinationZoneId)
            .indentTripId(indentTripId)
            .availableDay(accumulationDTO.getAvailableDay())
            .availableDayUncapped(accumulationDTO.getAvailableDayUncapped())
            .destinationDemand(accumulationDTO.getDestinationDemand())
            .destinationExcessForecast(accumulationDTO.getDestinationExcessForecast())
            .accumulationCheck(accumulationDTO.getAccumulationCheck())
            .demandTimestamp(demandDateTime)
            .requestType(RequestType.ADHOC)
            .businessType(businessType)
            .inProxyPool(isOutsidePlanningWindow && isScheduledTripsFulfilled)
            .build();

        // When a row exists, a failed accumulation check wins over the forecast comparison. With
        // accumulation passing, fulfilled 4 against max 5 gives OK and valid, while fulfilled 5
        // gives DEMAND_EXCEEDS_FORECAST. With accumulation failing, the status is
        // WILL_CREATE_ACCUMULATION whatever the counts.
        if (null != currentDemand) {
            validityDto.setValid(currentDemand.getDemandFulfilled() < currentDemand.getMaxDemand() &&
                accumulationDTO.getAccumulationCheck());
            validityDto.setDemandFulfilled(currentDemand.getDemandFulfilled());

            validityDto.setScheduledDemandFulfilled(currentDemand.getScheduledDemandFulfilled());
            validityDto.setMaxDemand(currentDemand.getMaxDemand());

            validityDto.setStatus(!accumulationDTO.getAccumulationCheck() ? ValidityStatusType.WILL_CREATE_ACCUMULATION
                 : currentDemand.getDemandFulfilled() < currentDemand.getMaxDemand() ? ValidityStatusType.OK
                 : ValidityStatusType.DEMAND_EXCEEDS_FORECAST);
        } else {
            validityDto.setStatus(ValidityStatusType.CURRENT_DATA_DOES_NOT_EXIST);
            validityDto.setValid(false);
        }
        // A trip whose origin and destination lie in the same zone is accepted even without a
        // demand row or with the forecast used up.
        if (null != originZoneId && null != destinationZoneId && originZoneId.equals(destinationZoneId)) {
            validityDto.setStatus(ValidityStatusType.SAME_ZONE_TRIP);
            validityDto.setValid(true);
        }

        // A null flag skips this override. fulfilScheduledTrips always returns a non-null value,
        // so from isIndentValid the flag is never null.
        if (null != isScheduledTripsFulfilled && !isScheduledTripsFulfilled) {
            validityDto.setStatus(ValidityStatusType.SCHEDULED_TRIPS_NOT_FULFILLED);
            validityDto.setValid(false);
        }

        return validityDto;
    }

    /**
     * Groups the indent ids of non-recurring line-haul trips in the window by five-part key, so a
     * caller can see which trips feed each demand row. A failed fetch returns an empty map instead
     * of throwing. Listed clients are skipped. Trips missing a client, zone, vehicle type or
     * placement time are only logged. Unlike getLineHaulMap, trips with no vehicle number are
     * included.
     */
    @Override
    public Map<String, List<Long>> TESTUpdateDemandFulfillment(final DateTime startTime,
                                                               final DateTime endTime) {
        final DateTime tempStartTime = startTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withTimeAtStartOfDay();
        final DateTime tempEndTime = endTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withTimeAtStartOfDay();
        final RestTemplate restTemplate = new RestTemplate();
        // Both bounds are truncated to the +05:30 day start, so the end bound is the first instant
        // of the end day.
        final String replaceUrl = String.format(lineHaulTripsUrl, tempStartTime.getMillis(),
            tempEndTime.getMillis(), false);
        List<LineHaulTripDTO> lineHaulTripDTOList;
        try {
            final ResponseEntity<LineHaulTripDTO[]> responseEntity =
                restTemplate.getForEntity(replaceUrl, LineHaulTripDTO[].class);

            lineHaulTripDTOList = new ArrayList<>(Arrays.asList(responseEntity.getBody()));
            log.info("Received linehaultrips. size {}. url {}", lineHaulTripDTOList.size(),
                replaceUrl);

        } catch (final Exception ex) {
            ex.printStackTrace();
            log.info("Error parsing linehaultrips for url {}", replaceUrl);
            return Collections.emptyMap();
        }
        final Map<String, List<Long>> lineHaulTripMap = new HashMap<>();
        // Route, warehouse, client and hub maps are loaded once per call and passed to every zone
        // lookup. Route ids and client codes must be unique, or toMap throws before any trip is
        // processed.
        final List<ClientRoute> clientRouteList = (List<ClientRoute>) clientRouteMySqlRepository.findAll();
        final Map<Integer, ClientRoute> clientRouteMap = clientRouteList.stream()
            .collect(Collectors.toMap(ClientRoute::getId, Function.identity()));

        final Map<Integer, ClientWareHouse> clientWareHouseMap =
            clientWareHouseService.getAllWarehouseMapByIds();
        final List<Client> clientList = (List<Client>) clientMySQLRepository.findAll();
        final Map<String, Client> clientMap = clientList.stream()
            .collect(Collectors.toMap(Client::getCode, Function.identity()));

        final Map<Long, Long> hubIdToZoneIdMap = zoneService.getHubIdToZoneIdMap();

        for (final LineHaulTripDTO lineHaulTripDTO : lineHaulTripDTOList) {
            if (TRF_CLIENT_LIST.contains(lineHaulTripDTO.getClientCode())) {
                continue;
            }
            try {
                final Long originZoneId = zoneService.getStartZoneId(lineHaulTripDTO, clientWareHouseMap,
                    clientRouteMap, hubIdToZoneIdMap);
                final Long destinationZoneId = zoneService.getEndZoneId(lineHaulTripDTO, clientWareHouseMap,
                    clientRouteMap, hubIdToZoneIdMap);
                final BusinessType businessType =
                    getBusinessTypeFromClient(clientMap.get(lineHaulTripDTO.getClientCode()));
                if (null != lineHaulTripDTO.getClientCode() &&
                    null != originZoneId &&
                    null != destinationZoneId &&
                    null != lineHaulTripDTO.getVehicleType() &&
                    null != lineHaulTripDTO.getPlacementTimestamp()) {
                    final String key = String.format(ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY,
                        originZoneId,
                        destinationZoneId,
                        lineHaulTripDTO.getVehicleType(),
                        lineHaulTripDTO.getPlacementTimestamp()
                            .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay().getMillis(),
                        businessType);
                    if (null == lineHaulTripMap.get(key)) {
                        final List<Long> indentTripIdList = new ArrayList<>();
                        indentTripIdList.add(lineHaulTripDTO.getIndentId());
                        lineHaulTripMap.put(key, indentTripIdList);
                    } else {
                        final List<Long> indentTripIdList = lineHaulTripMap.get(key);
                        indentTripIdList.add(lineHaulTripDTO.getIndentId());
                        lineHaulTripMap.put(key, indentTripIdList);
                    }
                } else {
                    log.info("not valid value for lineHaulTripDto {}, originZoneId {}, destinationZoneId {}, " +
                            "businessType {}", lineHaulTripDTO.toString(), originZoneId, destinationZoneId,
                        businessType);
                }
            } catch (Exception ex) {
                log.info("Error while executing for lhtDto {} ", lineHaulTripDTO.toString());
                ex.printStackTrace();
            }
        }
        return lineHaulTripMap;
    }

    /**
     * Fetches line-haul trips for a time window from the planning service: recurring ones when the
     * flag is true, the others when it is false. Any failure is rethrown as IllegalStateException
     * carrying the URL, including a null response body that Arrays.asList cannot wrap. Callers
     * such as updateDemandFulfillment therefore stop instead of working on a partial list. The
     * returned list is a new ArrayList that the caller may modify.
     */
    @Override
    public List<LineHaulTripDTO> getLineHaulTripList(final DateTime startTime, final DateTime endTime,
                                                     final Boolean recurring) {
        final RestTemplate restTemplate = new RestTemplate();
        final String replaceUrl = String.format(lineHaulTripsUrl, startTime.getMillis(),
            endTime.getMillis(), recurring);
        try {
            final ResponseEntity<LineHaulTripDTO[]> responseEntity =
                restTemplate.getForEntity(replaceUrl, LineHaulTripDTO[].class);

            final List<LineHaulTripDTO> lineHaulTripDTOList = new ArrayList<>(Arrays.asList(responseEntity.getBody()));
            log.info("Received linehaultrips. size {}. url {}", lineHaulTripDTOList.size(),
                replaceUrl);
            return lineHaulTripDTOList;
        } catch (final Exception ex) {
            ex.printStackTrace();
            log.info("Error parsing linehaultrips for url {}", replaceUrl);
            throw new IllegalStateException("Error parsing linehaultrips for url " + replaceUrl, ex);
        }
    }

    /**
     * Counts line-haul trips per five-part key. Only trips with a vehicle number count, and listed
     * clients are skipped. Trips whose client, zones, vehicle type or placement time are missing
     * are logged and left out. An exception on one trip is logged and the loop continues with the
     * rest. Example: three TYPE_32 trips from zone 12 to 34, placed on the same local day for an
     * ECOM client, add up to 3 under one key.
     */
    private Map<String, Long> getLineHaulMap(final Map<Integer, ClientWareHouse> clientWareHouseMap,
                                                    final Map<Integer, ClientRoute> clientRouteMap,
                                                    final Map<Long, Long> hubIdToZoneIdMap,
                                                    final Map<String, Client> clientMap,
                                                    final List<LineHaulTripDTO> lineHaulTripDTOList) {
        final Map<String, Long> lineHaulTripMap = new HashMap<>();
        for (final LineHaulTripDTO lineHaulTripDTO : lineHaulTripDTOList) {
            if (TRF_CLIENT_LIST.contains(lineHaulTripDTO.getClientCode())) {
                continue;
            }
            if (null == lineHaulTripDTO.getVehicleNumber()) {
                continue;
            }
            try {

                final Long originZoneId = zoneService.getStartZoneId(lineHaulTripDTO, clientWareHouseMap,
                    clientRouteMap, hubIdToZoneIdMap);
                final Long destinationZoneId = zoneService.getEndZoneId(lineHaulTripDTO, clientWareHouseMap,
                    clientRouteMap, hubIdToZoneIdMap);
                // A client missing from clientMap gives a null business type. Such trips still
                // count, under a key ending in null, and match only rows stored with a null
                // business type.
                final BusinessType businessType =
                    getBusinessTypeFromClient(clientMap.get(lineHaulTripDTO.getClientCode()));
                if (null != lineHaulTripDTO.getClientCode() &&
                    null != originZoneId &&
                    null != destinationZoneId &&
                    null != lineHaulTripDTO.getVehicleType() &&
                    null != lineHaulTripDTO.getPlacementTimestamp()) {
                    final String key = String.format(ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY,
                        originZoneId,
                        destinationZoneId, lineHaulTripDTO.getVehicleType(),
                        lineHaulTripDTO.getPlacementTimestamp().withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
                            .withTimeAtStartOfDay().getMillis(), businessType);

                    if (null == lineHaulTripMap.get(key)) {
                        lineHaulTripMap.put(key, 1L);
                    } else {
                        lineHaulTripMap.put(key, lineHaulTripMap.get(key) + 1L);
                    }
                } else {
                    log.info("not valid value for lineHaulTripDto {}, originZoneId {}, destinationZoneId {}, " +
                            "businessType {}", lineHaulTripDTO.toString(), originZoneId, destinationZoneId,
                        businessType);
                }
            } catch (Exception ex) {
                log.info("Error while executing for lhtDto {} ", lineHaulTripDTO.toString());
                ex.printStackTrace();
            }
        }
        return lineHaulTripMap;
    }

    /**
     * Returns the recurring and non-recurring trips in the window that resolve to the given
     * origin, destination, vehicle type and business type, printing each match to standard output.
     * All four filter arguments must be non-null, because equals is called on them. A trip whose
     * vehicle type read throws is treated as having a null type and so never matches.
     */
    @Override
    public List<LineHaulTripDTO> TESTLineHaulUrlList(final DateTime startTime, final DateTime endTime,
                                                     final Long originZoneId,
                                                     final Long destinationZoneId,
                                                     final VehicleType vehicleType,
                                                     final BusinessType businessType) {
        final DateTime tempStartTime = startTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withTimeAtStartOfDay();
        final DateTime tempEndTime = endTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withTimeAtStartOfDay();
        final List<ClientRoute> clientRouteList = (List<ClientRoute>) clientRouteMySqlRepository.findAll();
        final Map<Integer, ClientRoute> clientRouteMap = clientRouteList.stream()
            .collect(Collectors.toMap(ClientRoute::getId, Function.identity()));

        final Map<Integer, ClientWareHouse> clientWareHouseMap =
            clientWareHouseService.getAllWarehouseMapByIds();
        final List<Client> clientList = (List<Client>) clientMySQLRepository.findAll();
        final Map<String, Client> clientMap = clientList.stream()
            .collect(Collectors.toMap(Client::getCode, Function.identity()));

        final Map<Long, Long> hubIdToZoneIdMap = zoneService.getHubIdToZoneIdMap();
        // Non-recurring trips come first in the result, then recurring ones, each in the order the
        // service returned them.
        final List<LineHaulTripDTO> demandLineHaulTripList = getLineHaulTripList(tempStartTime, tempEndTime, false);
        final List<LineHaulTripDTO> scheduledLineHaulTripList = getLineHaulTripList(tempStartTime, tempEndTime, true);
        final List<LineHaulTripDTO> allTrips = new ArrayList<>();
        allTrips.addAll(demandLineHaulTripList);
        allTrips.addAll(scheduledLineHaulTripList);
        final List<LineHaulTripDTO> resultSet = new ArrayList<>();
        for (final LineHaulTripDTO lineHaulTripDTO : allTrips) {
            final Long tempOriginZoneId = zoneService.getStartZoneId(lineHaulTripDTO, clientWareHouseMap, clientRouteMap,
                hubIdToZoneIdMap);
            final Long tempDestinationZoneId = zoneService.getEndZoneId(lineHaulTripDTO, clientWareHouseMap, clientRouteMap,
                hubIdToZoneIdMap);
            final BusinessType tempBusinessType = getBusinessTypeFromClient(
                clientMap.get(lineHaulTripDTO.getClientCode()));
            VehicleType tempVehicleType = null;
            try {
                tempVehicleType = lineHaulTripDTO.getVehicleType();
            } catch (Exception e) {
            }
            if (originZoneId.equals(tempOriginZoneId)
                && destinationZoneId.equals(tempDestinationZoneId)
                && vehicleType.equals(tempVehicleType)
                && businessType.equals(tempBusinessType)) {
                System.out.println(lineHaulTripDTO.toString());
                resultSet.add(lineHaulTripDTO);
            }
        }
        return resultSet;
    }

    /**
     * Recomputes demandFulfilled and scheduledDemandFulfilled for every zone-level CurrentDemand
     * row between the two day starts, using the current line-haul trips. Existing rows are
     * overwritten, and set to 0 when no trip matches. Trips with no matching row create new rows
     * with zero forecast. Both trip fetches happen before any write, so a fetch failure throws and
     * leaves every row untouched.
     */
    @Override
    public void updateDemandFulfillment(final DateTime startTime, final DateTime endTime) {
        final DateTime tempStartTime = startTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withTimeAtStartOfDay();
        final DateTime tempEndTime = endTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withTimeAtStartOfDay();
        // Widening both bounds by one millisecond keeps rows stamped exactly at the two day starts
        // inside the repository's between range.
        final List<CurrentDemand> currentDemandList =
            currentDemandRepository.findByDemandTimestampBetweenAndDemandLevel(tempStartTime.minusMillis(1),
                tempEndTime.plusMillis(1), DemandLevel.ZONE);

        log.info("Received currentDemandList. size {}. url {}", currentDemandList.size());


        final List<ClientRoute> clientRouteList = (List<ClientRoute>) clientRouteMySqlRepository.findAll();
        final Map<Integer, ClientRoute> clientRouteMap = clientRouteList.stream()
            .collect(Collectors.toMap(ClientRoute::getId, Function.identity()));

        final Map<Integer, ClientWareHouse> clientWareHouseMap =
            clientWareHouseService.getAllWarehouseMapByIds();
        final List<Client> clientList = (List<Client>) clientMySQLRepository.findAll();
        final Map<String, Client> clientMap = clientList.stream()
            .collect(Collectors.toMap(Client::getCode, Function.identity()));

        final Map<Long, Long> hubIdToZoneIdMap = zoneService.getHubIdToZoneIdMap();
        final List<LineHaulTripDTO> demandLineHaulTripList = getLineHaulTripList(tempStartTime, tempEndTime, false);
        final List<LineHaulTripDTO> scheduledLineHaulTripList = getLineHaulTripList(tempStartTime, tempEndTime, true);


        final Map<String, Long> demandLineHaulTripMap = getLineHaulMap(clientWareHouseMap,
            clientRouteMap, hubIdToZoneIdMap,
                clientMap, demandLineHaulTripList);
        final Map<String, Long> scheduledLineHaulTripMap = getLineHaulMap(clientWareHouseMap,
                clientRouteMap, hubIdToZoneIdMap,
                clientMap, scheduledLineHaulTripList);

        final Map<String, Boolean> currentDemandExistMap = new HashMap<>();
        // Example: a row whose key collects 3 non-recurring trips and 1 recurring trip with
        // vehicle numbers ends with demandFulfilled 3 and scheduledDemandFulfilled 1, replacing
        // whatever it held before.
        for (final CurrentDemand currentDemand : currentDemandList) {
            final String key = String.format(ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY,
                currentDemand.getOriginZoneId(),
                currentDemand.getDestinationZoneId(),
                currentDemand.getVehicleType(),
                currentDemand.getDemandTimestamp().getMillis(),
                currentDemand.getBusinessType());
            currentDemandExistMap.put(key,true);
            currentDemand.setDemandFulfilled(null == demandLineHaulTripMap.get(key) ? 0L :
                demandLineHaulTripMap.get(key));
            currentDemand.setScheduledDemandFulfilled(
                null == scheduledLineHaulTripMap.get(key) ? 0L :scheduledLineHaulTripMap.get(key)
            );
        }

        // Rows created in this method are collected by key, so non-recurring and recurring trips
        // for the same new key add to one row. The first loop creates the row with demandFulfilled
        // 1; the recurring loop then increments scheduledDemandFulfilled from the 0 that
        // createCurrentDemand set.
        final Map<String, CurrentDemand> keyToTempCurrentDemandMap = new HashMap<>();
        for (final LineHaulTripDTO lineHaulTripDTO : demandLineHaulTripList) {
            // Placement time is checked before the key is built because formatting the key
            // dereferences it. The vehicle-number filter matches getLineHaulMap, so both paths
            // count the same trips.
            if (TRF_CLIENT_LIST.contains(lineHaulTripDTO.getClientCode()) || null == lineHaulTripDTO.getVehicleNumber()
                || null == lineHaulTripDTO.getPlacementTimestamp()) {
                continue;
            }
            final Long originZoneId = zoneService.getStartZoneId(lineHaulTripDTO, clientWareHouseMap, clientRouteMap,
                    hubIdToZoneIdMap);
            final Long destinationZoneId = zoneService.getEndZoneId(lineHaulTripDTO, clientWareHouseMap, clientRouteMap,
                    hubIdToZoneIdMap);
            final BusinessType businessType =
                getBusinessTypeFromClient(clientMap.get(lineHaulTripDTO.getClientCode()));
            final String key = String.format(ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY,
                originZoneId,
                destinationZoneId,
                lineHaulTripDTO.getVehicleType(),
                lineHaulTripDTO.getPlacementTimestamp()
                    .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay().getMillis(),
                businessType);
            // Only keys without an existing row create new rows. Trips for existing keys were
            // already counted through the maps above.
            if (null == currentDemandExistMap.get(key)) {
                final VehicleType vehicleType = lineHaulTripDTO.getVehicleType();
                if (null != vehicleType) {
                    if (null == keyToTempCurrentDemandMap.get(key)) {
                        final CurrentDemand currentDemand = createCurrentDemand(originZoneId,
                            destinationZoneId,
                            vehicleType,
                            lineHaulTripDTO.getPlacementTimestamp().withZone(DateTimeZone
                                .forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay(),
                            businessType);
                        currentDemand.setDemandFulfilled(1L);
                        keyToTempCurrentDemandMap.put(key, currentDemand);
                    } else {
                        final CurrentDemand tempCurrentDemand = keyToTempCurrentDemandMap.get(key);
                        tempCurrentDemand.setDemandFulfilled(tempCurrentDemand.getDemandFulfilled() + 1L);
                    }
                }
            }
        }

        for (final LineHaulTripDTO lineHaulTripDTO : scheduledLineHaulTripList) {
            if (TRF_CLIENT_LIST.contains(lineHaulTripDTO.getClientCode()) || null == lineHaulTripDTO.getVehicleNumber()
                || null == lineHaulTripDTO.getPlacementTimestamp()) {
                continue;
            }
            final Long originZoneId = zoneService.getStartZoneId(lineHaulTripDTO, clientWareHouseMap, clientRouteMap,
                    hubIdToZoneIdMap);
            final Long destinationZoneId = zoneService.getEndZoneId(lineHaulTripDTO, clientWareHouseMap, clientRouteMap,
                    hubIdToZoneIdMap);
            final BusinessType businessType =
                getBusinessTypeFromClient(clientMap.get(lineHaulTripDTO.getClientCode()));
            final String key = String.format(ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY,
                originZoneId,
                destinationZoneId,
                lineHaulTripDTO.getVehicleType(),
                lineHaulTripDTO.getPlacementTimestamp()
                    .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay().getMillis(),
                businessType);
            if (null == currentDemandExistMap.get(key)) {
                final VehicleType vehicleType = lineHaulTripDTO.getVehicleType();
                if (null != vehicleType) {
                    if (null == keyToTempCurrentDemandMap.get(key)) {
                        final CurrentDemand currentDemand = createCurrentDemand(originZoneId,
                            destinationZoneId,
                            vehicleType,
                            lineHaulTripDTO.getPlacementTimestamp().withZone(DateTimeZone
                                .forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay(),
                            businessType);
                        currentDemand.setScheduledDemandFulfilled(1L);
                        keyToTempCurrentDemandMap.put(key, currentDemand);
                    } else {
                        final CurrentDemand tempCurrentDemand = keyToTempCurrentDemandMap.get(key);
                        tempCurrentDemand.setScheduledDemandFulfilled(tempCurrentDemand.getScheduledDemandFulfilled() + 1L);
                    }
                }
            }
        }
        // Existing rows are saved first, then the newly created ones.
        currentDemandRepository.save(currentDemandList);
        currentDemandRepository.save(keyToTempCurrentDemandMap.values());
    }

    /**
     * Recounts scheduledDemand, the number of active schedule plans, on zone-level rows for each
     * day between the two day starts. Existing rows in range are reset to 0 first, so plans
     * removed since the last run stop counting. Each plan then adds 1 per day to its key, creating
     * a zero-forecast row when none exists. Example: one plan over a three-day window adds 1 to
     * three different day rows.
     */
    @Override
    public void updateSchedulePlans(final DateTime startTime, final DateTime endTime) {
        final DateTime tempStartTime = startTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withTimeAtStartOfDay();
        final DateTime tempEndTime = endTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
            .withTimeAtStartOfDay();
        final List<SchedulePlan> schedulePlanList = schedulePlanMySQLRepository.findByIsActiveTrue();
        final Map<Long, List<SchedulePlan>> dateToSchedulePlanListMap =
            getDateToSchedulePlanListMap(tempStartTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).
                withTimeAtStartOfDay(), tempEndTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).
                withTimeAtStartOfDay(), schedulePlanList);
        // Unlike updateDemandFulfillment, this query passes the day starts without the
        // one-millisecond widening.
        final List<CurrentDemand> currentDemandList =
            currentDemandRepository.findByDemandTimestampBetweenAndDemandLevel(tempStartTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).
                    withTimeAtStartOfDay(),
                tempEndTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).
                    withTimeAtStartOfDay(), DemandLevel.ZONE);
        final Map<String, CurrentDemand> keyToCurrentDemandMap = new HashMap<>();
        for (final CurrentDemand currentDemand : currentDemandList) {
            final String key = String.format(ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY,
                currentDemand.getOriginZoneId(),
                currentDemand.getDestinationZoneId(),
                currentDemand.getVehicleType(),
                currentDemand.getDemandTimestamp().getMillis(),
                currentDemand.getBusinessType());
            currentDemand.setScheduledDemand(0L);
            keyToCurrentDemandMap.put(key, currentDemand);
        }
        for (final Long dateTimeMillis: dateToSchedulePlanListMap.keySet()) {
            final List<SchedulePlan> tempSchedulePlanList = dateToSchedulePlanListMap.get(dateTimeMillis);
            for (final SchedulePlan schedulePlan: tempSchedulePlanList) {
                final Zone originZone = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                    schedulePlan.getStartPointId().longValue());
                final Zone destinationZone = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                    schedulePlan.getEndPointId().longValue());
                // The business type is fetched with a client query for every plan on every day.
                // Plans whose client, start zone or end zone does not resolve are skipped.
                final BusinessType businessType = getBusinessTypeFromClientCode(schedulePlan.getClient());
                if (null != businessType && null != originZone && null != destinationZone) {
                    // dateTimeMillis comes from a +05:30 day start, so the key lines up with the
                    // demandTimestamp millis of rows created by createCurrentDemand.
                    final String key = String.format(ZONE_VEHICLE_TYPE_DATE_BUSINESS_TYPE_KEY,
                        originZone.getId(),
                        destinationZone.getId(),
                        schedulePlan.getActVehicleType(),
                        dateTimeMillis,
                        businessType);
                    CurrentDemand relatedCurrentDemand = keyToCurrentDemandMap.get(key);
                    if (null != relatedCurrentDemand) {
                        relatedCurrentDemand.setScheduledDemand(relatedCurrentDemand.getScheduledDemand() + 1L);
                    } else {
                        relatedCurrentDemand = createCurrentDemand(originZone.getId(), destinationZone.getId(),
                            schedulePlan.getActVehicleType(),
                            new DateTime(dateTimeMillis), businessType);
                        relatedCurrentDemand.setScheduledDemand(1L);
                        keyToCurrentDemandMap.put(key, relatedCurrentDemand);
                    }
                }
            }
        }
        currentDemandRepository.save(keyToCurrentDemandMap.values());
    }

    /**
     * Builds an unsaved zone-level row with zero forecast and zero counters. Callers then raise
     * the counter for the trip or plan that caused the row to be created.
     */
    private CurrentDemand createCurrentDemand(final Long originZoneId, final Long destinationZoneId,
                                              final VehicleType vehicleType,
                                              final DateTime demandDateTime, final BusinessType businessType) {
        final CurrentDemand currentDemand = new CurrentDemand();
        currentDemand.setDemandTimestamp(demandDateTime);
        currentDemand.setOriginZoneId(originZoneId);
        currentDemand.setDestinationZoneId(destinationZoneId);
        currentDemand.setVehicleType(vehicleType);
        currentDemand.setDemand(0.0);
        currentDemand.setMaxDemand(0.0);
        currentDemand.setDemandFulfilled(0L);
        currentDemand.setScheduledDemandFulfilled(0L);
        currentDemand.setScheduledDemand(0L);
        currentDemand.setBusinessType(businessType);
        currentDemand.setDemandLevel(DemandLevel.ZONE);
        return currentDemand;
    }

    /**
     * Marks proxy pool rows placed in the window as fulfilled once their indent has left the
     * REQUESTED status, and as not fulfilled while it is REQUESTED. Rows whose indent id is null
     * or no longer found keep their flag. All rows are saved either way.
     */
    private void updateProxyPool(final DateTime startTime, final DateTime endTime) {
        final List<ProxyPool> proxyPoolList =
            proxyPoolRepository.findByPlacementTimestampNotNullAndPlacementTimestampBetweenAndFulfilled(
                startTime, endTime, false);
        final List<BigInteger> indentIdList = proxyPoolList.stream()
            .map(ProxyPool::getIndentTripId).collect(Collectors.toList());
        final List<IndentTrip> indentTripList = indentTripRepository.findByIndentTripIdIn(indentIdList);
        final Map<BigInteger, IndentTrip> indentTripMap = indentTripList.stream()
            .collect(Collectors.toMap(IndentTrip::getIndentTripId, Function.identity()));

        for (final ProxyPool proxyPool: proxyPoolList) {
            if (null != proxyPool.getIndentTripId() && null != indentTripMap.get(proxyPool.getIndentTripId())) {
                final IndentTrip indentTrip = indentTripMap.get(proxyPool.getIndentTripId());
                proxyPool.setFulfilled(!Status.REQUESTED.equals(indentTrip.getStatus()));
            }
        }
        proxyPoolRepository.save(proxyPoolList);
    }

    /**
     * Builds, without saving, the CurrentDemand rows for one day and one business type. At zone
     * level, schedule plans seed rows with scheduledDemand counts, then the weekday's forecasts
     * add demand and maxDemand. PITSTOP rows use hub ids and get no schedule plans. Rows are keyed
     * by the three-part key because the day and business type are fixed for the whole call.
     */
    private List<CurrentDemand> createCurrentDemandList(final DateTime demandDateTime,
                                                        final DemandLevel demandLevel,
                                                        final BusinessType businessType) {
        // Joda numbers Monday as 1 through Sunday as 7, the same numbering uploadDemandSheet
        // stores as dayOfWeek.
        final Long dayOfWeek = (long) demandDateTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).getDayOfWeek();
        final List<Demand> dailyDemandList =
            demandRepository.findByDayOfWeekAndDemandLevelAndBusinessType(dayOfWeek, demandLevel, businessType);
        log.info("DailyDemandList received for week {} with length {} ", dayOfWeek, dailyDemandList.size());
        List<SchedulePlan> schedulePlanList = DemandLevel.ZONE.equals(demandLevel)
            ? schedulePlanMySQLRepository.findByIsActiveTrue() : new ArrayList<>();
        final List<Client> clientList = (List<Client>) clientMySQLRepository.findAll();
        final Map<String, Client> clientMap = clientList.stream()
            .collect(Collectors.toMap(Client::getCode, Function.identity()));

        schedulePlanList = schedulePlanList
            .stream()
            .filter(s -> ((null != s.getStartPointId() && null != s.getEndPointId())))
            .collect(Collectors.toList());
        final Map<String, CurrentDemand> currentDemandMap = new HashMap<>();
        for (final SchedulePlan schedulePlan: schedulePlanList) {
            try {
                // A plan whose client is unknown or has no business mapping yields null, which
                // never equals the requested type, so such plans are skipped. Example: two ECOM
                // plans of TYPE_32 from zone 12 to 34 give one row with scheduledDemand 2.
                if (!businessType.equals(getBusinessTypeFromClient(clientMap.get(schedulePlan.getClient())))) {
                    continue;
                }
                final VehicleType vehicleType = schedulePlan.getActVehicleType();
                // Zones are resolved from the start and end warehouse entities, not from the point
                // ids checked above. A missing warehouse or zone throws, and only this plan is
                // logged and skipped.
                final Long originZoneId = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                    schedulePlan.getStartCWH().getId().longValue()).getId();
                final Long destinationZoneId = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
                    schedulePlan.getEndCWH().getId().longValue()).getId();
                final String key = String.format(ZONE_VEHICLE_TYPE_KEY, originZoneId, destinationZoneId, vehicleType);
                if (null == currentDemandMap.get(key)) {
                    final CurrentDemand currentDemand = new CurrentDemand();
                    currentDemand.setDemandTimestamp(demandDateTime);
                    currentDemand.setOriginZoneId(originZoneId);
                    currentDemand.setDestinationZoneId(destinationZoneId);
                    currentDemand.setVehicleType(vehicleType);
                    currentDemand.setScheduledDemand(1L);
                    currentDemand.setDemand(0.0);
                    currentDemand.setMaxDemand(0.0);
                    currentDemand.setDemandFulfilled(0L);
                    currentDemand.setScheduledDemandFulfilled(0L);
                    currentDemand.setDemandLevel(DemandLevel.ZONE);
                    currentDemand.setBusinessType(businessType);
                    currentDemandMap.put(key, currentDemand);
                } else {
                    final CurrentDemand currentDemand = currentDemandMap.get(key);
                    currentDemand.setScheduledDemand(currentDemand.getScheduledDemand() + 1L);
                }
            } catch (final Exception ex) {
                log.info("Error while setting scheduled Plan count for schedule plan id {} ", schedulePlan.getId());
                ex.printStackTrace();
            }

        }

        switch (demandLevel) {
            case ZONE:
                // Forecast rows are grouped by origin, destination and vehicle type, and their
                // demands are added to the plan-seeded row or to a new one. Example: forecasts of
                // 5 and 2.5 for one key give demand 7.5 and maxDemand ceil(9.75) = 10. A key with
                // plans but no forecast keeps demand and maxDemand at 0.
                dailyDemandList.stream().collect(
                    Collectors.groupingBy(Demand::getOriginZoneId,
                        Collectors.groupingBy(Demand::getDestinationZoneId,
                            Collectors.groupingBy(Demand::getVehicleType)))).forEach((originZoneId, map1) ->
                    map1.forEach((destinationZoneId, map2) -> map2.forEach((vehicleType, list1) -> {
                        try {
                            final String key = String.format(ZONE_VEHICLE_TYPE_KEY,
                                originZoneId, destinationZoneId, vehicleType);
                            log.info("creating demand for Key {}", key);
                            if (null == currentDemandMap.get(key)) {
                                final CurrentDemand
                                    currentDemand = new CurrentDemand();
                                currentDemand.setDemandTimestamp(demandDateTime);
                                currentDemand.setOriginZoneId(originZoneId);
                                currentDemand.setDestinationZoneId(destinationZoneId);
                                currentDemand.setVehicleType(vehicleType);
                                currentDemand.setDemand(0.0);
                                currentDemand.setMaxDemand(0.0);
                                currentDemand.setDemandFulfilled(0L);
                                currentDemand.setScheduledDemandFulfilled(0L);
                                currentDemand.setScheduledDemand(0L);
                                currentDemand.setBusinessType(businessType);
                                currentDemandMap.put(key, currentDemand);
                            }
                            final CurrentDemand currentDemand = currentDemandMap.get(key);
                            final Double demand =
                                currentDemand.getDemand() + list1.stream().mapToDouble(Demand::getDemand).sum();
                            currentDemand.setDemand(demand);
                            currentDemand.setVehicleType(vehicleType);
                            currentDemand.setDemandLevel(DemandLevel.ZONE);
                            currentDemand.setMaxDemand(Math.ceil(demand + (demand * VARIATION)));
                            currentDemand.setDemandFulfilled(currentDemand.getDemandFulfilled());
                            currentDemand.setScheduledDemandFulfilled(currentDemand.getScheduledDemandFulfilled());
                        } catch (Exception ex) {
                            log.info("Error while processing currentDemand");
                            ex.printStackTrace();
                        }

                    })));
                break;
            case PITSTOP:
                // Each hub group gets a new row that replaces any earlier entry under the same
                // key. The plan list is empty at this level, so nothing is seeded.
                dailyDemandList.stream().collect(
                    Collectors.groupingBy(Demand::getOriginHubId,
                        Collectors.groupingBy(Demand::getDestinationHubId,
                            Collectors.groupingBy(Demand::getVehicleType)))).forEach((originHubId, map1) ->
                    map1.forEach((destinationHubId, map2) -> map2.forEach((vehicleType, list1) -> {
                        try {
                            final CurrentDemand
                                currentDemand = new CurrentDemand();
                            currentDemand.setDemandTimestamp(demandDateTime);
                            currentDemand.setOriginHubId(originHubId);
                            currentDemand.setDestinationHubId(destinationHubId);
                            currentDemand.setScheduledDemand(0L);
                            currentDemand.setVehicleType(vehicleType);
                            final Double demand = list1.stream().mapToDouble(Demand::getDemand).sum();
                            currentDemand.setDemand(demand);
                            currentDemand.setMaxDemand(Math.ceil(demand + (demand * VARIATION)));
                            currentDemand.setDemandFulfilled(0L);
                            currentDemand.setScheduledDemandFulfilled(0L);
                            currentDemand.setDemandLevel(DemandLevel.PITSTOP);
                            final String key = String.format(ZONE_VEHICLE_TYPE_KEY, originHubId,
                                destinationHubId, vehicleType);
                            currentDemandMap.put(key, currentDemand);
                        } catch (Exception ex) {
                            log.info("Error while processing currentDemand for hub level");
                            ex.printStackTrace();
                        }
                    })));
                break;
            default:
                break;
        }

        return currentDemandMap.values().stream().collect(Collectors.toList());
    }

    /**
     * Builds and saves the rows for the day containing forDateTime at +05:30. It does not look for
     * rows already stored for that day; the periodic overload below checks the count before
     * calling it. A null date returns an empty list without saving.
     */
    @Override
    public List<CurrentDemand> createCurrentDemand(final DateTime forDateTime, final DemandLevel demandLevel,
                                                   final BusinessType businessType) {
        if (null == forDateTime) {
            return Collections.emptyList();
        }
        final DateTime demandDateTime = forDateTime.withZone(
            DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay();
        final List<CurrentDemand> currentDemandList =
            createCurrentDemandList(demandDateTime, demandLevel, businessType);
        currentDemandRepository.save(currentDemandList);
        return currentDemandList;
    }

    /**
     * Sums forecast demand by origin zone and then by day of week, leaving out rows with a null
     * demand. Example: two rows for zone 12 on day 1 with 3 and 4, and one on day 2 with 1, give
     * zone 12 mapped to day 1 as 7.0 and day 2 as 1.0.
     */
    @Override
    public Map<Long, Map<Long, Double>> generateDemand(final List<Demand> forecastList) {
        final Map<Long,Map<Long, Double>> demandMap = new HashMap<>();
        forecastList
            .stream()
            .filter(f -> null != f.getDemand())
            .collect(Collectors.groupingBy(Demand::getOriginZoneId))
            .forEach((clusterId,subForecastList) -> demandMap.put(clusterId,subForecastList.stream()
                .collect(Collectors.groupingBy(Demand::getDayOfWeek,Collectors.summingDouble(Demand::getDemand)))));
        return demandMap;
    }

    /**
     * Reads the sheet's count for a day numbered 1 for Monday through 7 for Sunday. A missing or
     * non-numeric cell, or any other day number, gives 0, so a bad cell becomes zero demand
     * instead of failing the upload.
     */
    private Double getIndentCount(final IndentForecastWbEntry indentForecastWbEntry, final int dayOfWeek) {
        String indentCount = null;
        switch (dayOfWeek) {
            case 1:
                indentCount = indentForecastWbEntry.getMonday();
                break;
            case 2:
                indentCount = indentForecastWbEntry.getTuesday();
                break;
            case 3:
                indentCount = indentForecastWbEntry.getWednesday();
                break;
            case 4:
                indentCount = indentForecastWbEntry.getThursday();
                break;
            case 5:
                indentCount = indentForecastWbEntry.getFriday();
                break;
            case 6:
                indentCount = indentForecastWbEntry.getSaturday();
                break;
            case 7:
                indentCount = indentForecastWbEntry.getSunday();
                break;
            default:
                break;
        }
        if (null != indentCount) {
            try {
                return Double.parseDouble(indentCount);
            } catch (final Exception ex) {
                return 0d;
            }
        }
        return 0d;
    }

    /**
     * Replaces the stored forecast for each business type present in the sheet. Entries without a
     * vehicle type or business type are dropped, and the rest are grouped by the business type
     * text. Each group goes to the overload below. A name that is not a BusinessType constant
     * makes valueOf throw, and only that group is skipped. Business types absent from the sheet
     * keep their old forecast.
     */
    @Override
    @Transactional
    public List<Demand> uploadDemandSheet(final List<IndentForecastWbEntry> indentForecastWbEntryList) {
        if (null == indentForecastWbEntryList) {
            return Collections.emptyList();
        }
        final List<Demand> demandList = new ArrayList<>();
        indentForecastWbEntryList
            .stream().filter(i -> (null != i.getVehicleType() && null != i.getBusinessType()))
            .collect(Collectors.groupingBy(IndentForecastWbEntry::getBusinessType))
            .forEach((businessType, list) -> {
                try {
                    log.info("business_type {}", businessType);
                    log.info("business_type enum {}", BusinessType.valueOf(businessType));
                    final List<Demand> tempDemandList =
                        uploadDemandSheet(list, BusinessType.valueOf(businessType));
                    demandList.addAll(tempDemandList);
                } catch (Exception ex) {
                    log.info("not valid business type {}", businessType);
                }
            });
        return demandList;
    }

    /**
     * Turns each entry into seven Demand rows, one per weekday, then deletes every stored forecast
     * for the business type, saves the new rows and rebuilds the next ten days of CurrentDemand.
     * An entry is kept only when both cluster names resolve both as zone names and as active hub
     * names. An empty result still deletes the old forecast for that type. A failure in the
     * delete, save or refresh is logged, and the generated list is still returned.
     */
    private List<Demand> uploadDemandSheet(final List<IndentForecastWbEntry> indentForecastWbEntryList,
                                           final BusinessType businessType) {
        if (null == indentForecastWbEntryList) {
            return Collections.emptyList();
        }
        final List<Demand> generatedForecast = new ArrayList<>();
        final Map<String, Long> hubNameToIdMap = hubService.getAllActiveHubNameToIdMap();
        final Map<String, Long> zoneNameToIdMap = zoneService.getZoneNameToIdMap();
        log.info("IndentForecast wb list length {} business wise {}", indentForecastWbEntryList.size(),
            businessType);

        for (final IndentForecastWbEntry indentForecastWbEntry : indentForecastWbEntryList) {
            try {
                // An unknown vehicle type name throws here, and only this entry is logged and
                // skipped.
                final VehicleType vehicleType = VehicleType
                    .valueOf(indentForecastWbEntry.getVehicleType());
                if (null != zoneNameToIdMap.get(indentForecastWbEntry.getOriginCluster()) &&
                    null != zoneNameToIdMap.get(indentForecastWbEntry.getDestinationCluster()) &&
                    null != hubNameToIdMap.get(indentForecastWbEntry.getOriginCluster()) &&
                    null != hubNameToIdMap.get(indentForecastWbEntry.getDestinationCluster())) {
                    for (int i = 1; i <= 7; i++) {
                        final Demand forecast = new Demand();
                        forecast.setClient(indentForecastWbEntry.getClient());
                        forecast.setOriginZoneId(zoneNameToIdMap.get(indentForecastWbEntry.getOriginCluster()));
                        forecast
                            .setDestinationZoneId(zoneNameToIdMap.get(indentForecastWbEntry.getDestinationCluster()));
                        forecast.setOriginHubId(hubNameToIdMap.get(indentForecastWbEntry.getOriginCluster()));
                        forecast.setDestinationHubId(hubNameToIdMap.get(indentForecastWbEntry.getDestinationCluster()));
                        forecast.setVehicleType(vehicleType);
                        forecast.setDayOfWeek((long) i);
                        final Double demand = getIndentCount(indentForecastWbEntry, i);
                        forecast.setDemand(demand);
                        forecast.setDemandLevel(DemandLevel.ZONE);
                        // The business type is read again from the entry. Within one group it
                        // equals the businessType argument, because the public method grouped
                        // entries by that same text.
                        forecast.setBusinessType(BusinessType.valueOf(indentForecastWbEntry.getBusinessType()));
                        generatedForecast.add(forecast);
                    }
                }
            } catch (final Exception ex) {
                log.info("Error while creating Demand object {} from indentForecastWbEntry", indentForecastWbEntry);
                ex.printStackTrace();
            }
        }
        try {
            demandRepository.deleteByBusinessType(businessType);
            demandRepository.save(generatedForecast);
            refreshCurrentDemand(businessType);
        } catch (final Exception ex) {
            log.info("Error while deleting and saving demands");
            ex.printStackTrace();
        }

        return generatedForecast;
    }

    /**
     * Derives an average yield per kilometre for each origin and destination zone pair from route
     * strings, and saves one TYPE_32 row per pair. A route such as A-B-C uses its first and last
     * hub names, A and C, mapped to zones through their hub ids. Routes whose ends do not map, and
     * rows with no route or an empty yield, are skipped. A yield that does not parse throws
     * NumberFormatException out of the method before anything is saved.
     */
    @Override
    public List<Yield> uploadYieldSheet(final List<YieldWbEntry> yieldWbEntryList) {
        final List<Yield> yieldList = new ArrayList<>();
        final Map<String, Long> hubNameToIdMap = hubService.getAllActiveHubNameToIdMap();
        final Map<Long, Long> hubIdToZoneIdMap = zoneService.getHubIdToZoneIdMap();
        final Map<String, Long> hubNameToZoneIdMap = new HashMap<>();
        // Hub names with no zone are left out of this map, so routes that start or end at such
        // hubs are skipped below.
        hubNameToIdMap.keySet().forEach(hubName -> {
            final Long zoneId = hubIdToZoneIdMap.get(hubNameToIdMap.get(hubName));
            if (null != zoneId) {
                hubNameToZoneIdMap.put(hubName, zoneId);
            }
        });

        yieldWbEntryList.forEach(y -> {
            final String route = y.getRoute();
            if (null != route &&  null != y.getYieldPerKm() && y.getYieldPerKm().length() > 0) {
                final String[] routeList = route.split("-");
                if (null != hubNameToZoneIdMap.get(routeList[0]) &&
                    null != hubNameToZoneIdMap.get(routeList[routeList.length - 1])) {
                    yieldList.add(
                        Yield
                            .builder()
                            .yieldPerKm(Double.parseDouble(y.getYieldPerKm()))
                            .vehicleType(VehicleType.TYPE_32)
                            .originZoneId(hubNameToZoneIdMap.get(routeList[0]))
                            .destinationZoneId(hubNameToZoneIdMap.get(routeList[routeList.length - 1]))
                            .build()
                    );
                }
            }
        });

        final List<Yield> resultList = new ArrayList<>();
        // Example: two routes from zone 12 to 34 with yields 20 and 30 collapse into one row with
        // 25.0.
        yieldList.stream().collect(Collectors.groupingBy(Yield::getOriginZoneId,
            Collectors.groupingBy(Yield::getDestinationZoneId))).forEach((originZoneId, list1) ->
            list1.forEach((destinationZoneId, list2) ->
                resultList.add(
                    Yield.builder()
                        .originZoneId(originZoneId)
                        .destinationZoneId(destinationZoneId)
                        .vehicleType(VehicleType.TYPE_32)
                        .yieldPerKm(list2.stream().collect(Collectors.averagingDouble(Yield::getYieldPerKm)))
                        .build())));
        yieldRepository.save(resultList);
        return resultList;
    }

    /**
     * Estimates travel time in milliseconds between two nodes from the polyline distance. The same
     * node type and id at both ends give 0 without a remote call. A failed fetch returns null,
     * which availableTimeV2 treats as unknown. A null response body cannot be stored in the
     * concurrent map, so it also ends as null.
     */
    @Override
    public Long getTat(final NodeType startNodeType, final Integer startNodeId,
                       final NodeType endNodeType, final Integer endNodeId,
                       final RequestType requestType) {
        if (startNodeId.equals(endNodeId) && startNodeType.equals(endNodeType)) {
            return 0L;
        }
        String replaceUrl = String.format(hopPolylineUrl, startNodeType,
            startNodeId, endNodeType, endNodeId);
        HopPolylineDto hopPolylineDto;
        // A cached entry skips the remote call entirely, so a distance once fetched stays fixed
        // for the life of the process.
        if (null != hopPolylineMap.get(replaceUrl)) {
            hopPolylineDto = hopPolylineMap.get(replaceUrl);
        } else {
            try {
                final RestTemplate restTemplate = new RestTemplate();
                final ResponseEntity<HopPolylineDto> responseEntity =
                    restTemplate.getForEntity(replaceUrl, HopPolylineDto.class);
                hopPolylineDto = responseEntity.getBody();
                hopPolylineMap.put(replaceUrl, hopPolylineDto);
                log.info("url hit {} ", replaceUrl);
            } catch (final Exception ex) {
                log.info("replace url {}", replaceUrl);
                ex.printStackTrace();
                return null;
            }
        }

        // Example: 54,000 m at the ad hoc speed of 27 gives 54,000 / 27 × 3600 = 7,200,000 ms,
        // which is two hours; at the regular speed of 42 the same distance gives about 4,628,571
        // ms.
        final Double speed = RequestType.ADHOC.equals(requestType) ? ADHOC_SPEED : REGULAR_SPEED;
        final Long distanceInMeter = hopPolylineDto.getDistanceInMeters();
        // meters divided by km/h, times 3600, gives milliseconds
        return (long) (distanceInMeter.doubleValue() / speed * 3600.0);
    }

    /**
     * Returns the polyline distance between two nodes, using the same cache and URL scheme as
     * getTat, so one fetch serves both methods. Identical nodes give 0, and a failed fetch gives
     * null.
     */
    @Override
    public Long getDistanceInMeters(final NodeType startNodeType, final Integer startNodeId,
                                    final NodeType endNodeType, final Integer endNodeId,
                                    final RequestType requestType) {
        if (startNodeId.equals(endNodeId) && startNodeType.equals(endNodeType)) {
            return 0L;
        }
        String replaceUrl = String.format(hopPolylineUrl, startNodeType,
            startNodeId, endNodeType, endNodeId);
        HopPolylineDto hopPolylineDto;
        if (null != hopPolylineMap.get(replaceUrl)) {
            hopPolylineDto = hopPolylineMap.get(replaceUrl);
        } else {
            try {
                final RestTemplate restTemplate = new RestTemplate();
                final ResponseEntity<HopPolylineDto> responseEntity =
                    restTemplate.getForEntity(replaceUrl, HopPolylineDto.class);
                hopPolylineDto = responseEntity.getBody();
                hopPolylineMap.put(replaceUrl, hopPolylineDto);
                log.info("url hit {} ", replaceUrl);
            } catch (final Exception ex) {
                log.info("replace url {}", replaceUrl);
                ex.printStackTrace();
                return null;
            }
        }

        return hopPolylineDto.getDistanceInMeters();
    }

    private DateTime availableTimeV3() {
        return null;
    }

    /**
     * Estimates when the vehicle becomes free at the destination: placement time, plus the loading
     * wait at the start warehouse, plus travel time, plus the unloading wait at the end warehouse.
     * Example: waits of one hour each and two hours of travel put it four hours after placement.
     * When travel time is unknown, it falls back to placement plus two days. The result is
     * expressed at +05:30.
     */
    @Override
    public DateTime availableTimeV2(final IndentTrip indentTrip, final RequestType requestType) {
        final Long timeInMillis = getTat(NodeType.CLIENT_WAREHOUSE, indentTrip.getStartPoint(),
            NodeType.CLIENT_WAREHOUSE, indentTrip.getEndPoint(), requestType);
        if (null != timeInMillis) {
            final Long tat = testingService.getCwhWaitingTime(requestType, CwhType.LOADING,
                                indentTrip.getStartPoint().longValue()) + timeInMillis +
                    testingService.getCwhWaitingTime(requestType, CwhType.UNLOADING,
                        indentTrip.getEndPoint().longValue());
            final Long timestamp = indentTrip.getPlacementTime().getMillis() + tat;
            return new DateTime(timestamp).withZone(DateTimeZone.forOffsetHoursMinutes(5, 30));
        }
        return indentTrip.getPlacementTime().plusDays(2).withZone(DateTimeZone.forOffsetHoursMinutes(5, 30));
    }

    /**
     * Turns the remote ETA for the trip into a day start at +05:30: the day after the ETA, or
     * placement plus two days when the call fails or returns nothing. When the placement already
     * lies in the past, the ETA plus one day is first pulled back by the time since placement plus
     * five hours, and only then is the day taken. Example: a placement three hours ago subtracts
     * eight hours.
     */
    @Override
    public DateTime availableDay(final IndentTrip indentTrip) {
        final RestTemplate restTemplate = new RestTemplate();
        final String replaceUrl = String.format(etaUrl,
            indentTrip.getVehicleType().toString(),
            indentTrip.getClient(),
            indentTrip.getRouteId(),
            indentTrip.getClientRouteId(),
            indentTrip.getPlacementTime().getMillis());
        Long timestamp = null;
        try {
            final ResponseEntity<Long> responseEntity = restTemplate.getForEntity(replaceUrl, Long.class);
            timestamp = responseEntity.getBody();
            log.info("Received timestamp {} and url {} ", timestamp, replaceUrl);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        if (null != timestamp) {

            if (indentTrip.getPlacementTime().isBefore(DateTime.now())) {
                final Long diffMillis = DateTime.now().getMillis() - indentTrip.getPlacementTime().getMillis() +
                    5L * 60L * 60L * 1000L;
                return new DateTime(timestamp).plusDays(1).minusMillis(diffMillis.intValue()).withZone(
                    DateTimeZone.forOffsetHoursMinutes(5, 30)).
                    withTimeAtStartOfDay();
            } else {
                return new DateTime(timestamp).plusDays(1).withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).
                    withTimeAtStartOfDay();
            }
        }
        return indentTrip.getPlacementTime().plusDays(2).withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).
            withTimeAtStartOfDay();
    }

    /**
     * Projects how many idle vehicles of one type a zone holds at the start of availableDay,
     * recursing back one day at a time to refDateTime. On refDateTime itself, the excess is supply
     * available before that instant minus that day's outstanding demand. On each later day, it is
     * the previous day's excess, plus vehicles arriving during the preceding day, minus
     * outstanding demand. Each step is floored at 0. A day before refDateTime returns null, and
     * that null propagates up.
     */
    @Override
    public Long getExcessForZone(final Zone zone, final DateTime availableDay,
                                 final VehicleType vehicleType,
                                 final DateTime refDateTime, final BusinessType businessType,
                                 final Map<String, Client> clientMap) {
        if (availableDay.isBefore(refDateTime) || null == refDateTime) {
            return null;
        }
        final List<CurrentDemand> dailyDemandList =
            currentDemandRepository.findByDemandTimestampAndOriginZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
                availableDay, zone.getId(), vehicleType, DemandLevel.ZONE, businessType
            );

        // Outstanding demand is ceil of the summed forecast plus scheduled plans, minus the
        // fulfilled and scheduled-fulfilled counts. Example: a forecast of 3.2 and 1 scheduled
        // plan give 5; with 2 fulfilled, 3 remain outstanding.
        final Long dailyDemand = (long) Math.ceil(dailyDemandList.stream().mapToDouble(CurrentDemand::getDemand).sum())
            + dailyDemandList.stream()
            .mapToLong(CurrentDemand::getScheduledDemand).sum();

        final Long dailyDemandFulfilled = dailyDemandList.stream().mapToLong(CurrentDemand::getDemandFulfilled).sum()
            + dailyDemandList.stream().mapToLong(CurrentDemand::getScheduledDemandFulfilled).sum();

        // Joda's equals also compares the chronology, including its zone, so both arguments must
        // carry the same zone for this base case to be reached. Otherwise the recursion steps past
        // refDateTime and returns null. accumulationCheck passes both at +05:30.
        if (availableDay.equals(refDateTime)) {
            final List<VehicleSupply> vehicleSupplyList =
                vehicleSupplyRepository
                    .findByZoneIdAndAvailabilityTimestampLessThanAndVehicleType(zone.getId(),
                        refDateTime, vehicleType);
            Long supply = 0L;
            if (null != vehicleSupplyList) {
                // A vehicle counts when its client's business type matches or is unknown, so
                // vehicles with no mapped business type serve every type. Example with refDateTime
                // D and availableDay D+1: 5 vehicles against 3 outstanding on D leave 2; 3
                // arrivals against 6 outstanding on D+1 give max(0, −1) = 0.
                supply = vehicleSupplyList.stream()
                    .filter(v -> businessType.equals(getBusinessTypeFromClient(clientMap.get(v.getClientCode())))
                        || null == getBusinessTypeFromClient(clientMap.get(v.getClientCode())))
                    .count();
            }
            return Math.max(0, supply - (dailyDemand - dailyDemandFulfilled));
        }

        final Long prevExcess = getExcessForZone(zone,
            availableDay.minusDays(1), vehicleType, refDateTime, businessType, clientMap);
        if (null != prevExcess) {
            final List<VehicleSupply> vehicleSupplyList =
                vehicleSupplyRepository
                    .findByZoneIdAndAvailabilityTimestampBetweenAndVehicleType(zone.getId(),
                        availableDay.minusDays(1), availableDay, vehicleType);
            Long currentSupply = prevExcess;
            if (null != vehicleSupplyList) {
                currentSupply += vehicleSupplyList.stream()
                    .filter(v -> businessType.equals(getBusinessTypeFromClient(clientMap.get(v.getClientCode())))
                        || null == getBusinessTypeFromClient(clientMap.get(v.getClientCode())))
                    .count();
            }
            return Math.max(0, currentSupply - (dailyDemand - dailyDemandFulfilled));
        }
        return null;
    }

    /**
     * Averages the forecast demand leaving the zone over the seven day starts from demandDateTime
     * onward, with Sundays removed. The total is divided by 6 and rounded up. The one-millisecond
     * widening keeps both end rows in range. Example: a total of 20.2 rounds to 21, and 21 / 6 =
     * 3.5 rounds up to 4.
     */
    private Long getZoneDemandAverage6Days(final Long zoneId,
                                           final DateTime demandDateTime,
                                           final VehicleType vehicleType, final BusinessType businessType) {
        List<CurrentDemand> currentDemandList =
            currentDemandRepository
                .findByDemandTimestampBetweenAndOriginZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
                    demandDateTime.minusMillis(1),
                    demandDateTime.plusDays(6).plusMillis(1),
                    zoneId,
                    vehicleType,
                    DemandLevel.ZONE,
                    businessType
                );
        currentDemandList = currentDemandList
            .stream()
            .filter(d -> 7 != d.getDemandTimestamp().withZone(
                DateTimeZone.forOffsetHoursMinutes(5, 30)).getDayOfWeek())
            .collect(Collectors.toList());
        final Long netDemand = (long) Math.ceil(currentDemandList.stream()
            .mapToDouble(CurrentDemand::getDemand).sum());
        return (long) Math.ceil(
            netDemand / 6d);
    }

    /**
     * Tests whether sending this vehicle into the destination zone would leave too many idle
     * vehicles there. The available day is the day after the estimated arrival, and the zone's
     * excess on that day is projected from the day the indent was raised. The check passes only
     * when that excess is known and at most half the zone's average daily outgoing demand from the
     * placement day. Example: an average of 4 allows an excess of 2 but not 3; a null excess
     * fails.
     */
    private AccumulationDTO accumulationCheck(final IndentTrip indentTrip, final BusinessType businessType) {
        final DateTime availableDayUncapped = availableTimeV2(indentTrip, RequestType.ADHOC);
        final List<Client> clientList = (List<Client>) clientMySQLRepository.findAll();
        final Map<String, Client> clientMap = clientList.stream()
            .collect(Collectors.toMap(Client::getCode, Function.identity()));
        // An arrival at 22:00 on D gives D+1 as the available day; an arrival at 02:00 on D gives
        // the same. A vehicle is counted free only from the day after it arrives.
        final DateTime availableDay = availableDayUncapped.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
           .plusDays(1).withTimeAtStartOfDay();

        final Zone destinationZone = zoneService.getZoneFromNode(NodeType.CLIENT_WAREHOUSE,
            indentTrip.getEndPoint().longValue());
        final Long destinationAdhocDemand =
            getZoneDemandAverage6Days(destinationZone.getId(),
                indentTrip.getPlacementTime()
                    .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay(),
                indentTrip.getVehicleType(), businessType);
        final Long destinationExcessForecast =
            getExcessForZone(destinationZone, availableDay, indentTrip.getVehicleType(),
                indentTrip.getRaisedAt()
                    .withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay(),
                businessType, clientMap);

        return AccumulationDTO
            .builder()
            .accumulationCheck(null != destinationExcessForecast &&
                destinationExcessForecast <= destinationAdhocDemand* ACCUMULATION_EXCESS_MULTIPLIER)
            .availableDay(availableDay)
            .destinationDemand(destinationAdhocDemand)
            .destinationExcessForecast(destinationExcessForecast)
            .destinationZoneId(destinationZone.getId())
            .demandTimestamp(indentTrip.getPlacementTime())
            .availableDayUncapped(availableDayUncapped)
            .build();
    }

    /**
     * Summarises a zone's supply and demand per vehicle type, for one day or, when date is null,
     * for the seven days from today. Only vehicle types with at least one supply vehicle in the
     * zone appear. The demand figures are sums over the zone's rows for the requested day. Any
     * failure returns an empty list.
     */
    @Override
    public List<VehicleSupplyDto> vehicleSupplyMap(final Long zoneId, final DateTime date,
                                                   final VehicleType vehicleType) {
        if (null == zoneId) {
            return Collections.emptyList();
        }

        final DateTime offsetDate = null != date ? date.withZone(
            DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay() : null;

        // With a null date this query runs with a null timestamp, and the resulting sums are
        // repeated on all seven days of the output.
        final List<CurrentDemand> currentDemandList =
            currentDemandRepository.findByDemandTimestampAndOriginZoneIdAndDemandLevel(offsetDate,
                zoneId, DemandLevel.ZONE);

        Map<VehicleType, List<CurrentDemand>> vehicleTypeToCurrentDemandMap = new HashMap<>();
        if (null != currentDemandList) {
            vehicleTypeToCurrentDemandMap = currentDemandList
                .stream()
                .collect(Collectors.groupingBy(CurrentDemand::getVehicleType));
        }

        try {

            // All supply rows are loaded and filtered in memory to the zone and, when given, the
            // vehicle type. Rows without an availability time are dropped.
            List<VehicleSupply> vehicleSupplyList = vehicleSupplyRepository.findAll();

            vehicleSupplyList = null != vehicleSupplyList ? vehicleSupplyList
                .stream()
                .filter(e -> null != e && null != e.getAvailabilityTimestamp() && zoneId.equals(e.getZoneId()))
                .collect(Collectors.toList()) : new ArrayList<>();
            final List<VehicleSupplyDto> vehicleSupplyDtoList = new ArrayList<>();

            if (null != vehicleType) {
                vehicleSupplyList = vehicleSupplyList.stream()
                    .filter(e -> e.getVehicleType().equals(vehicleType))
                    .collect(Collectors.toList());
            }
            final Map<VehicleType, List<CurrentDemand>> tempMap = vehicleTypeToCurrentDemandMap;
            vehicleSupplyList.stream().collect(Collectors.groupingBy(VehicleSupply::getVehicleType))
                .forEach((vehicleType1, list) -> {
                    Double demand = 0.0;
                    Double maxDemand = 0.0;
                    Long demandFulfilled = 0L;
                    Long scheduledDemandFulfilled = 0L;
                    Long scheduledDemand = 0L;
                    if (null != tempMap.get(vehicleType1)) {
                        demand = tempMap.get(vehicleType1).stream().mapToDouble(CurrentDemand::getDemand).sum();
                        maxDemand = tempMap.get(vehicleType1).stream().mapToDouble(CurrentDemand::getMaxDemand).sum();
                        demandFulfilled = tempMap.get(vehicleType1).stream()
                            .mapToLong(CurrentDemand::getDemandFulfilled).sum();
                        scheduledDemandFulfilled = tempMap.get(vehicleType1).stream()
                            .mapToLong(CurrentDemand::getScheduledDemandFulfilled).sum();
                        scheduledDemand = tempMap.get(vehicleType1).stream()
                            .mapToLong(CurrentDemand::getScheduledDemand).sum();
                    }
                    if (null != offsetDate) {
                        // totalAvailable counts vehicles available before the day starts.
                        // dailyAvailable counts those whose availability plus one day falls on
                        // that day, that is, vehicles freed during the previous day. Example: a
                        // vehicle free at 15:00 on D−1 counts in both totals for day D.
                        final Long totalAvailable = (long) list.stream()
                            .filter(e -> e.getAvailabilityTimestamp()
                                .isBefore(offsetDate)).collect(Collectors.toList()).size();

                        final Long dailyAvailable = (long) list
                            .stream()
                            .filter(e -> e.getAvailabilityTimestamp()
                                .plusDays(1).withZone(DateTimeZone.forOffsetHoursMinutes(5, 30))
                                .withTimeAtStartOfDay().equals(offsetDate))
                            .collect(Collectors
                                .toList())
                            .size();

                        vehicleSupplyDtoList.add(VehicleSupplyDto
                            .builder()
                            .vehicleType(vehicleType1)
                            .dailyAvailable(dailyAvailable)
                            .date(offsetDate)
                            .totalAvailable(totalAvailable)
                            .zoneId(zoneId)
                            .demand(demand)
                            .maxDemand(maxDemand)
                            .demandFulfilled(demandFulfilled)
                            .scheduledDemandFulfilled(scheduledDemandFulfilled)
                            .scheduledDemand(scheduledDemand)
                            .build());
                    } else {
                        final DateTime dateTime = DateTime.now().withZone(
                            DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay();
                        for (int i = 0; i < 7; i++) {
                            final DateTime newDateTime = dateTime.plusDays(i);
                            final Long totalAvailable = (long) list.stream()
                                .filter(e -> e.getAvailabilityTimestamp()
                                    .isBefore(newDateTime)).collect(Collectors.toList()).size();

                            final Long dailyAvailable = (long) list
                                .stream()
                                .filter(e -> e.getAvailabilityTimestamp()
                                    .plusDays(1).withZone(
                                        DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay()
                                    .equals(newDateTime))
                                .collect(Collectors
                                    .toList())
                                .size();

                            vehicleSupplyDtoList.add(VehicleSupplyDto
                                .builder()
                                .vehicleType(vehicleType1)
                                .dailyAvailable(dailyAvailable)
                                .date(newDateTime)
                                .totalAvailable(totalAvailable)
                                .zoneId(zoneId)
                                .demand(demand)
                                .maxDemand(maxDemand)
                                .demandFulfilled(demandFulfilled)
                                .scheduledDemandFulfilled(scheduledDemandFulfilled)
                                .scheduledDemand(scheduledDemand)
                                .build());
                        }
                    }
                });
            return vehicleSupplyDtoList;
        } catch (final Exception ex) {
            ex.printStackTrace();
            log.info("error while getting vehicle supply map for zoneId {} and date {}", zoneId, offsetDate);
            return Collections.emptyList();
        }
    }


    /**
     * Fills in missing CurrentDemand days for every business type, from today plus days down to
     * yesterday. A day's rows are created only when none exist yet for that day, level and type;
     * existing days are not refreshed. Example: days = 3 covers five days, D+3 down to D−1. A days
     * value below −1 does nothing.
     */
    @Override
    public void createCurrentDemand(final Integer days, final DemandLevel demandLevel) {
        DateTime demandDateTime = DateTime.now()
            .plusDays(days).withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay();
        final DateTime refDateTime = DateTime.now()
            .minusDays(1).withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay();
        while (demandDateTime.isAfter(refDateTime) || demandDateTime.equals(refDateTime)) {
            for (final BusinessType businessType: BusinessType.values()) {
                if (0 == currentDemandRepository.countByDemandTimestampAndDemandLevelAndBusinessType(
                    demandDateTime, demandLevel, businessType)) {
                    createCurrentDemand(demandDateTime, demandLevel, businessType);
                }
            }
            demandDateTime = demandDateTime.minusDays(1);
        }
    }

    /**
     * Rebuilds zone rows for one business type from the new forecast, for today and the next nine
     * days, while keeping fulfilment counts. For each day, a new row takes demandFulfilled and
     * scheduledDemandFulfilled from the old row with the same origin, destination and vehicle
     * type, and keeps 0 when none matches. Old rows that repeat a three-part key make toMap throw,
     * which the upload then logs.
     */
    private void refreshCurrentDemand(final BusinessType businessType) {
        final DateTime dateTime = DateTime.now().withZone(
            DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay();
        for (int i = 0; i < 10; i++) {
            DateTime currentDateTime = dateTime.plusDays(i);
            final List<CurrentDemand> currentDemandList =
                createCurrentDemandList(currentDateTime, DemandLevel.ZONE, businessType);
            final List<CurrentDemand> prevCurrentDemandList =
                currentDemandRepository.findByDemandTimestampAndDemandLevelAndBusinessType(
                    currentDateTime, DemandLevel.ZONE, businessType);
            if (!CollectionUtils.isEmpty(prevCurrentDemandList)) {
                final Map<String, CurrentDemand> prevCurrentDemandMap = prevCurrentDemandList
                    .stream()
                    .collect(Collectors
                        .toMap(e -> String.format(ZONE_VEHICLE_TYPE_KEY, e.getOriginZoneId(),
                            e.getDestinationZoneId(), e.getVehicleType().toString()),
                            Function.identity()));
                currentDemandList.forEach(e -> {
                    final String key = String.format(ZONE_VEHICLE_TYPE_KEY, e.getOriginZoneId(),
                        e.getDestinationZoneId(), e.getVehicleType().toString());
                    if (null != prevCurrentDemandMap.get(key)) {
                        e.setDemandFulfilled(prevCurrentDemandMap.get(key).getDemandFulfilled());
                        e.setScheduledDemandFulfilled(prevCurrentDemandMap.get(key).getScheduledDemandFulfilled());
                    }
                });
            }
            // Saving the rebuilt rows before deleting the old ones means a failure between the two
            // steps leaves both sets stored rather than neither.
            currentDemandRepository.save(currentDemandList);
            currentDemandRepository.delete(prevCurrentDemandList);
        }
    }

    /**
     * Runs a client query on every call. A code with no client gives null.
     */
    private BusinessType getBusinessTypeFromClientCode(final String clientCode) {
        final Client client = clientMySQLRepository.findByCode(clientCode);
        return getBusinessTypeFromClient(client);
    }

    /**
     * Maps the client's business owner id: 1 to ECOM, 2 to GREEN, 3 to INDUSTRIAL and 4 to ZOOM.
     * No client, no owner id or any other id gives null. Callers treat null as matching no
     * business type, except for supply in getExcessForZone, where it matches every type.
     */
    private BusinessType getBusinessTypeFromClient(final Client client) {
        if (null == client || null == client.getBusinessOwnerId()) {
            return null;
        }
        switch (client.getBusinessOwnerId()) {
            case 1:
                return BusinessType.ECOM;
            case 2:
                return BusinessType.GREEN;
            case 3:
                return BusinessType.INDUSTRIAL;
            case 4:
                return BusinessType.ZOOM;
            default:
                return null;
        }
    }
}

/*
 * Recommends, for each vehicle type and each of the next given number of days, how many vehicles
 * to move between zones. The public entry loads zones, hub ids and yields once and fetches
 * zone-to-zone travel distance and duration from a remote polyline endpoint. Then, per vehicle
 * type, it buckets supply and zone-level demand by day start at a +05:30 offset. It first
 * simulates each origin zone's supply serving its demand in date order, crediting the used
 * vehicles to the destination zone on a later day and raising the demand records' fulfilled
 * counts. It then builds supply, demand and distance-cost tables keyed by zone name for each day
 * and each source zone, passes them to runVamMethod, and merges the per-source results into one
 * map per day.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.HopPolylineDto;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.CurrentDemand;
import com.dortavik.indentservice.common.model.VehicleSupply;
import com.dortavik.indentservice.common.model.Yield;
import com.dortavik.indentservice.common.model.Zone;
import com.dortavik.indentservice.common.repository.CurrentDemandRepository;
import com.dortavik.indentservice.common.repository.VehicleSupplyRepository;
import com.dortavik.indentservice.common.repository.YieldRepository;
import com.dortavik.indentservice.common.repository.ZoneRepository;
import com.dortavik.indentservice.common.service.RecommendationService;
import com.dortavik.indentservice.common.service.ZoneService;
import com.dortavik.indentservice.common.service.vam.VamService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class RecommendationServiceImpl implements RecommendationService {

	private static final Logger log = LoggerFactory.getLogger(RecommendationServiceImpl.class);

	/**
	 * Milliseconds in one day, used to turn a hop duration into whole days of travel.
	 */
	private static final Double DAILY_MILLIS = 8.64E7;

	/**
	 * Key format "originId:destinationId" for the hop polyline map; getAvailableDateTime and
	 * getDistance build the same format to find entries.
	 */
	private static final String DUAL_NUMBER_KEY = "%d:%d";

	/**
	 * Extra days loaded beyond the requested window, so the demand and supply maps also cover
	 * arrival days up to six days after the last recommended day.
	 */
	private static final Integer BUFFER_DAYS = 6;

	/**
	 * URL template filled by String.format with origin node type, origin hub id, destination node
	 * type and destination hub id, in that order.
	 */
	@Value("${prime.tracking.hop.polyline.url}")
	private String hopPolylineUrl;

	@Autowired
	private VamService vamService;

	@Autowired
	private CurrentDemandRepository currentDemandRepository;

	@Autowired
	private VehicleSupplyRepository vehicleSupplyRepository;

	@Autowired
	private ZoneRepository zoneRepository;

	@Autowired
	private YieldRepository yieldRepository;

	@Autowired
	private ZoneService zoneService;

	@Override
	public Map<VehicleType, Map<Long, Map<String, Integer>>> recommendTransport(Integer days) {
		// A null or non-positive day count returns an empty map before any repository or remote
		// call.
		if (null == days || days <= 0) {
			return Collections.emptyMap();
		}

		List<Zone> zones = zoneRepository.findAll();

		Map<Long, Long> zoneIdToHubIdMap = zoneService.getZoneIdToHubIdMap();

		// Built once and shared by every vehicle type; it makes one remote request per ordered
		// pair of distinct zones that both have a hub.
		Map<String, HopPolylineDto> zoneToZoneHopPolylineMap = getZoneToZoneHopPolylineMap(zones, zoneIdToHubIdMap);

		// Day boundaries use a fixed +05:30 offset; demand and supply are matched against day
		// starts derived from this instant, so they must line up with the same offset.
		DateTime refDateTime = DateTime.now().withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).withTimeAtStartOfDay();

		List<Yield> yields = yieldRepository.findAll();

		Integer currentDemandDaysLimit = days + BUFFER_DAYS;

		Map<VehicleType, Map<Long, Map<String, Integer>>> resultSet = new HashMap<>();

		for (VehicleType vehicleType : VehicleType.values()) {

			// Every VehicleType constant gets an entry in the result.
			resultSet.put(vehicleType, recommendTransport(days, vehicleType, zones, zoneToZoneHopPolylineMap, refDateTime, yields, currentDemandDaysLimit));

		}

		return resultSet;

	}

	/**
	 * Builds the per-day maps for one vehicle type, simulates fulfilment over the whole window,
	 * then produces recommendations only for the first days days; the buffer days serve as arrival
	 * days.
	 */
	private Map<Long, Map<String, Integer>> recommendTransport(Integer days, VehicleType vehicleType, List<Zone> zones, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap, DateTime refDateTime, List<Yield> yields, Integer currentDemandDaysLimit) {

			// Only zone-level demand for this vehicle type; widening by one millisecond on each
			// side keeps demand stamped exactly at a window boundary in range.
			List<CurrentDemand> currentDemandList = currentDemandRepository.findByDemandTimestampBetweenAndVehicleTypeAndDemandLevel(refDateTime.minusMillis(1), refDateTime.plusDays(currentDemandDaysLimit).plusMillis(1), vehicleType, DemandLevel.ZONE);

			List<VehicleSupply> vehicleSupplyList = vehicleSupplyRepository.findByAvailabilityTimestampNotNullAndAvailabilityTimestampLessThanAndVehicleType(refDateTime.plusDays(currentDemandDaysLimit), vehicleType);

			Map<Long, Map<Long, List<CurrentDemand>>> dayToZoneCurrentDemandMap = new TreeMap<>();

			Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap = new TreeMap<>();

			// Maps each day start in the window to its index 0..currentDemandDaysLimit-1, used to
			// test whether a supply day falls inside the window.
			Map<Long, Long> dateToIndexMap = new HashMap<>();

			for (int i = 0; i < currentDemandDaysLimit; i++) {
				DateTime currentDateTime = refDateTime.plusDays(i);
				dateToIndexMap.put(currentDateTime.getMillis(), (long) i);
			}

			if (null != vehicleSupplyList) {
				// supply becomes usable at the start of the day after it is available; earlier supply counts for today
				vehicleSupplyList.stream()
				.filter(e -> null != e && null != e.getZoneId())
				.collect(Collectors.groupingBy(e -> e.getAvailabilityTimestamp().withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)).plusDays(1).withTimeAtStartOfDay()))
				.forEach((d, l) -> {
					// Supply usable on a window day lands on that day, and supply usable before
					// today is folded into today. Supply usable after the window leaves day null
					// and is dropped, e.g. a vehicle available late on the last window day, which
					// becomes usable the day after.
					Long day = null;
					if (null != dateToIndexMap.get(d.getMillis())) {
						day = dateToIndexMap.get(d.getMillis());
					} else if(d.isBefore(refDateTime)) {
						day = 0L;
					}

					if (null != day) {
						l.stream().collect(Collectors.groupingBy(VehicleSupply::getZoneId)).forEach((zoneId, l1) -> {
							// Both branches key by day-start millis; the index found above only
							// decides whether the group is kept.
							Long timestamp = d.isBefore(refDateTime) ? refDateTime.getMillis() : d.getMillis();
							if (null == dayToZoneVehicleSupplyMap.get(timestamp)) {
								dayToZoneVehicleSupplyMap.put(timestamp, new HashMap<>());
							}
							// Merge adds to any earlier count, e.g. 2 vehicles usable yesterday
							// and 3 usable the day before both map to today's key, giving 5.
							dayToZoneVehicleSupplyMap.get(timestamp).merge(zoneId, (long)l1.size(), Long::sum);
						});
					}

				});
			}

			for (int i = 0; i < currentDemandDaysLimit; i++) {
				DateTime currentDateTime = refDateTime.plusDays(i);

				// Only demand whose timestamp is the exact instant of this day start is taken;
				// demand stamped at any other time of day is counted on no day.
				List<CurrentDemand> tempCurrentDemandList = currentDemandList.stream().filter(e -> currentDateTime.isEqual(e.getDemandTimestamp()))
						.collect(Collectors.toList());

				if (null != tempCurrentDemandList) {
					// Grouped by origin zone, so each list holds the demand that vehicles starting
					// in that zone can serve.
					dayToZoneCurrentDemandMap.put(currentDateTime.getMillis(), tempCurrentDemandList.stream().collect(Collectors.groupingBy(CurrentDemand::getOriginZoneId)));
				}

			}

			for (int i = 0; i < currentDemandDaysLimit; i++) {

				DateTime currentDateTime = refDateTime.plusDays(i);

				// Guarantees a map, possibly empty, for every window day in both structures;
				// without the supply entries, arriving vehicles merged in
				// updateDestinationDemandSupply would be skipped on days that had no initial
				// supply.
				if (!dayToZoneCurrentDemandMap.containsKey(currentDateTime.getMillis())) {
					dayToZoneCurrentDemandMap.put(currentDateTime.getMillis(), new HashMap<>());
				}

				if(!dayToZoneVehicleSupplyMap.containsKey(currentDateTime.getMillis())) {
					dayToZoneVehicleSupplyMap.put(currentDateTime.getMillis(), new HashMap<>());
				}

			}

			// Must run before any recommendation: it consumes supply against demand day by day,
			// raises the shared CurrentDemand fulfilled counts and moves used vehicles to
			// destination zones, so the tables built below see only what is left.
			updateDemandSupply(dayToZoneCurrentDemandMap, dayToZoneVehicleSupplyMap, zoneToZoneHopPolylineMap);

			// Writes to standard output one line per zone per day: zone id, supply, and
			// outstanding demand clamped at zero (0 when the zone has no demand). The loop runs 80
			// days whatever the window size; days past currentDemandDaysLimit have no map and
			// print only their millis.
			System.out.println(vehicleType);
			for (int i = 0; i < 80; i++) {
				DateTime currentDateTime = refDateTime.plusDays(i);
				System.out.println(currentDateTime.getMillis());
				Map<Long, List<CurrentDemand>> currentDemandMap = dayToZoneCurrentDemandMap.get(currentDateTime.getMillis());
				if (null != currentDemandMap) {
					for(Zone zone : zones) {
						Long supply = getSupply(dayToZoneVehicleSupplyMap, currentDateTime.getMillis(), zone.getId());
						List<CurrentDemand> tempCurrentDemandList = currentDemandMap.get(zone.getId());
						if (null == tempCurrentDemandList) {
							System.out.println(zone.getId() + "," + supply + "," + 0);
						} else {
							// Fractional demand is summed as a double and truncated, e.g. 1.5 +
							// 2.7 = 4.2 gives 4.
							Long demand = tempCurrentDemandList.stream().collect(Collectors.summingDouble(CurrentDemand::getDemand)).longValue();
							Long scheduledDemand = tempCurrentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getScheduledDemand));
							Long demandFulfilled = tempCurrentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getDemandFulfilled));
							Long scheduledDemandFulfilled = tempCurrentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getScheduledDemandFulfilled));
							Long finalDemand = demand + scheduledDemand - demandFulfilled - scheduledDemandFulfilled;
							finalDemand = finalDemand < 0 ? 0 : finalDemand;
							System.out.println(zone.getId() + "," + supply + "," + finalDemand);
						}
					}
				}
			}

			// Day-start millis, then source zone id, then the recommendation map from
			// runVamMethod.
			Map<Long, Map<Long, Map<String, Integer>>> resultMap = new HashMap<>();

			for (int i = 0; i < days; i++) {

				DateTime currentDateTime = refDateTime.plusDays(i);

				Map<Long, Map<String, Integer>> zoneRecommendationMap = recommendTransport(currentDateTime, zones, zoneToZoneHopPolylineMap, dayToZoneCurrentDemandMap,
						dayToZoneVehicleSupplyMap, yields, vehicleType);

				resultMap.put(currentDateTime.getMillis(), zoneRecommendationMap);
			}

			return reduceRecommendations(resultMap);

	}

	/**
	 * Runs one recommendation per zone acting as the source for this day and keys each result by
	 * that zone's id.
	 */
	private Map<Long, Map<String, Integer>> recommendTransport(DateTime dateTime, List<Zone> zones, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap, Map<Long, Map<Long, List<CurrentDemand>>> dayToZoneCurrentDemandMap, Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap, List<Yield> yields, VehicleType vehicleType) {

		Map<Long, Map<String, Integer>> resultMap = new HashMap<>();

		for (Zone supplyZone : zones) {

			Map<String, Integer> zoneResultMap = recommendTransport(dateTime, supplyZone, zones, dayToZoneCurrentDemandMap, dayToZoneVehicleSupplyMap, zoneToZoneHopPolylineMap, yields, vehicleType);

			resultMap.put(supplyZone.getId(), zoneResultMap);

		}

		return resultMap;

	}

	/**
	 * Builds three tables for one source zone and day: a single-entry supply map for the source, a
	 * demand map over zones at their arrival days from the source, and a distance cost for every
	 * ordered zone pair, all keyed by zone name.
	 */
	private Map<String, Integer> recommendTransport(DateTime dateTime, Zone supplyZone, List<Zone> zones, Map<Long, Map<Long, List<CurrentDemand>>> dayToZoneCurrentDemandMap, Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap, List<Yield> yields, VehicleType vehicleType) {

        Map<String, Integer> zoneToSupplyMap = getSupplyMap(dateTime, supplyZone, dayToZoneVehicleSupplyMap, dayToZoneCurrentDemandMap);

        Map<String, Integer> zoneToDemandMap = getDemandMap(dateTime, supplyZone, zoneToZoneHopPolylineMap, zones, dayToZoneCurrentDemandMap, dayToZoneVehicleSupplyMap);

        Map<String, Double> zoneToZoneCostMap = getZoneToZoneCostMap(zones, yields, vehicleType, zoneToZoneHopPolylineMap);

        System.out.println(zoneToSupplyMap + " " + zoneToDemandMap + " " + zoneToZoneCostMap);

        Map<String, Integer> recommendedTransportMap = vamService.runVamMethod(zoneToDemandMap, zoneToSupplyMap, zoneToZoneCostMap);

        // Keys containing "dummy" are dropped from runVamMethod's output and the rest are copied
        // into a new map.
        return recommendedTransportMap.entrySet().stream()
        		.filter(r -> !r.getKey().contains("dummy"))
        		.collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue()));

	}

	/**
	 * Supply left at the zone after its own outstanding outgoing demand for the day, clamped at
	 * zero: 5 vehicles against demand 3.6, scheduled 2, fulfilled 1 and scheduled fulfilled 0
	 * gives 5 - (3 + 2 - 1 - 0) = 1. With no demand list the full supply is used.
	 */
	private Map<String, Integer> getSupplyMap(DateTime dateTime, Zone zone, Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap, Map<Long, Map<Long, List<CurrentDemand>>> dayToZoneCurrentDemandMap) {
		Map<String, Integer> supplyMap = new HashMap<>();

		if (null != dayToZoneCurrentDemandMap.get(dateTime.getMillis()) && null != dayToZoneCurrentDemandMap.get(dateTime.getMillis()).get(zone.getId())) {

			List<CurrentDemand> currentDemandList = dayToZoneCurrentDemandMap.get(dateTime.getMillis()).get(zone.getId());

			Long supply = getSupply(dayToZoneVehicleSupplyMap, dateTime.getMillis(), zone.getId());

			Long demand = currentDemandList.stream().collect(Collectors.summingDouble(CurrentDemand::getDemand)).longValue();

			Long scheduledDemand = currentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getScheduledDemand));

			Long demandFulfilled = currentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getDemandFulfilled));

			Long scheduledDemandFulfilled = currentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getScheduledDemandFulfilled));

			Long finalSupply = supply - (demand + scheduledDemand - demandFulfilled - scheduledDemandFulfilled);

			finalSupply = finalSupply < 0 ? 0 : finalSupply;

			supplyMap.put(zone.getZoneName(), finalSupply.intValue());
		} else {
			supplyMap.put(zone.getZoneName(), getSupply(dayToZoneVehicleSupplyMap, dateTime.getMillis(), zone.getId()).intValue());
		}
		return supplyMap;
	}

	/**
	 * For each zone, the arrival day of a vehicle leaving supplyZone on dateTime is looked up, and
	 * the zone's outstanding demand on that day less the supply already there becomes its demand.
	 * Zones with no demand list on the arrival day, including arrival days past the window, get no
	 * entry.
	 */
	private Map<String, Integer> getDemandMap(DateTime dateTime, Zone supplyZone, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap, List<Zone> zones, Map<Long, Map<Long, List<CurrentDemand>>> dayToZoneCurrentDemandMap, Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap) {

		Map<String, Integer> resultMap = new HashMap<>();

		for (Zone zone : zones) {

			DateTime availableDateTime = getAvailableDateTime(supplyZone.getId(), zone.getId(), zoneToZoneHopPolylineMap, dateTime);

			if (null != dayToZoneCurrentDemandMap.get(availableDateTime.getMillis()) && null != dayToZoneCurrentDemandMap.get(availableDateTime.getMillis()).get(zone.getId())) {

				List<CurrentDemand> currentDemandList = dayToZoneCurrentDemandMap.get(availableDateTime.getMillis()).get(zone.getId());

				Long demand = currentDemandList.stream().collect(Collectors.summingDouble(CurrentDemand::getDemand)).longValue();

				Long scheduledDemand = currentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getScheduledDemand));

				Long demandFulfilled = currentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getDemandFulfilled));

				Long scheduledDemandFulfilled = currentDemandList.stream().collect(Collectors.summingLong(CurrentDemand::getScheduledDemandFulfilled));

				Long supply = getSupply(dayToZoneVehicleSupplyMap, availableDateTime.getMillis(), zone.getId());

				// E.g. demand 6, scheduled 0, fulfilled 1, scheduled fulfilled 0 and supply 7
				// gives 6 - 1 - 7 = -2, which is clamped to 0.
				Long finalDemand = demand + scheduledDemand - demandFulfilled - scheduledDemandFulfilled - supply;

				finalDemand = finalDemand < 0 ? 0 : finalDemand;

				resultMap.put(zone.getZoneName(), finalDemand.intValue());
			}
		}

		return resultMap;
	}

	/**
	 * The cost is the hop distance in meters between the zones, 0 when no hop entry exists.
	 */
	private Double costFunction(Zone zone1, Zone zone2, Map<String, Yield> zoneToZoneYieldMap, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap) {
		return getDistance(zone1.getId(), zone2.getId(), zoneToZoneHopPolylineMap).doubleValue();
	}

	/**
	 * Pair costs are keyed "originName-destinationName" to match the names used in the supply and
	 * demand maps; two zones with the same name would overwrite each other's entries.
	 */
	private Map<String, Double> getZoneToZoneCostMap(List<Zone> zones, List<Yield> yields, VehicleType vehicleType, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap) {

		Map<String, Double> zoneToZoneCostMap = new HashMap<>();
		Map<String, Yield> zoneToZoneYieldMap = new HashMap<>();

		yields.stream().filter(f -> vehicleType.equals(f.getVehicleType())).forEach(y -> {
			zoneToZoneYieldMap.put(y.getOriginZoneId() + "-" + y.getDestinationZoneId(), y);
		});

		for (Zone zone1 : zones) {
			for (Zone zone2 : zones) {
				Double cost = costFunction(zone1, zone2, zoneToZoneYieldMap, zoneToZoneHopPolylineMap);
				zoneToZoneCostMap.put(zone1.getZoneName() + "-" + zone2.getZoneName(), cost);
			}
		}

		return zoneToZoneCostMap;
	}

	/**
	 * Only ordered pairs where both zones have a hub get an entry; for other pairs getDistance
	 * returns 0 and getAvailableDateTime falls back to two days.
	 */
	private Map<String, HopPolylineDto> getZoneToZoneHopPolylineMap(List<Zone> zones, Map<Long, Long> zoneIdToHubIdMap) {

		Map<String, HopPolylineDto> zoneToZoneHopPolylineMap = new HashMap<>();

		List<Zone> filteredZones = zones.stream().filter(z -> null != zoneIdToHubIdMap.get(z.getId())).collect(Collectors.toList());

		for (Zone zone1 : filteredZones) {
			for (Zone zone2 : zones) {

				if (null == zoneIdToHubIdMap.get(zone1.getId()) || null == zoneIdToHubIdMap.get(zone2.getId())) {
					continue;
				}

				String key = String.format(DUAL_NUMBER_KEY, zone1.getId(), zone2.getId());

				// A zone to itself needs no request: zero distance and zero delta, which means
				// zero travel days.
				if (zone1.getId().equals(zone2.getId())) {
					zoneToZoneHopPolylineMap.put(key, HopPolylineDto.builder().distanceInMeters(0L).deltaMillis(0L).build());
					continue;
				}

				String replaceUrl = String.format(hopPolylineUrl, NodeType.PITSTOP, zoneIdToHubIdMap.get(zone1.getId()), NodeType.PITSTOP, zoneIdToHubIdMap.get(zone2.getId()));

				try {
					// A new RestTemplate per request; any failure, including an error status,
					// lands in the catch below. A null body is stored as null, which the lookups
					// treat like a missing entry.
					RestTemplate restTemplate = new RestTemplate();
					ResponseEntity<HopPolylineDto> responseEntity = restTemplate.getForEntity(replaceUrl, HopPolylineDto.class);

					HopPolylineDto hopPolylineDto = responseEntity.getBody();

					zoneToZoneHopPolylineMap.put(key, hopPolylineDto);
					log.info("fetching polyline url {} ", replaceUrl);
				} catch (Exception ex) {
					// fall back to a large distance and duration when the polyline cannot be fetched
					zoneToZoneHopPolylineMap.put(key, HopPolylineDto.builder().distanceInMeters(1000000L).deltaMillis(144000000L).build());
					// The fallback duration of 144,000,000 ms is 40 hours, which
					// getAvailableDateTime rounds up to two travel days.
					log.info("Failed to get hop polyline for url " + replaceUrl);
				}
			}
		}

		return zoneToZoneHopPolylineMap;
	}

	/**
	 * Flattens day, source zone and key into day and key. If the same key comes from more than one
	 * source zone, only the value from whichever source is visited last survives.
	 */
	private Map<Long, Map<String, Integer>> reduceRecommendations(Map<Long, Map<Long, Map<String, Integer>>> recommendedTransport) {
		Map<Long, Map<String, Integer>> resultMap = new HashMap<>();
		recommendedTransport.keySet().forEach(timestamp -> {
			resultMap.put(timestamp, new HashMap<>());
			recommendedTransport.get(timestamp).values().forEach(map -> {
				map.keySet().forEach(key -> {
					resultMap.get(timestamp).put(key, map.get(key));
				});
			});
		});
		return resultMap;
	}

	/**
	 * Zero when the day or the zone has no entry.
	 */
	private Long getSupply(Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap, Long date, Long zoneId) {
		if (null != dayToZoneVehicleSupplyMap.get(date) && null != dayToZoneVehicleSupplyMap.get(date).get(zoneId)) {
			return dayToZoneVehicleSupplyMap.get(date).get(zoneId);
		}
		return 0L;
	}

	/**
	 * Overwrites only an existing day-and-zone entry; a zone with no recorded supply stays without
	 * an entry.
	 */
	private void setSupply(Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap, Long date, Long zoneId, Long supply) {
		if (null != dayToZoneVehicleSupplyMap.get(date) && null != dayToZoneVehicleSupplyMap.get(date).get(zoneId)) {
			dayToZoneVehicleSupplyMap.get(date).put(zoneId, supply);
		}
	}

	/**
	 * Travel days are the hop duration divided by one day, rounded up: 30 hours gives ceil(1.25) =
	 * 2, exactly 24 hours gives 1, and 0 keeps the same day. Without a hop entry two days are
	 * assumed; a null start gives null.
	 */
	private DateTime getAvailableDateTime(Long originZoneId, Long destinationZoneId, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap, DateTime startDateTime) {
		if (null == startDateTime) {
			return null;
		}
		String key = String.format(DUAL_NUMBER_KEY, originZoneId, destinationZoneId);

		Integer defaultZoneToZoneDays = 2;

		if (null != zoneToZoneHopPolylineMap.get(key)) {
			HopPolylineDto hopPolylineDto = zoneToZoneHopPolylineMap.get(key);
			defaultZoneToZoneDays = (int) Math.ceil(hopPolylineDto.getDeltaMillis() / DAILY_MILLIS);
		}

		return startDateTime.plusDays(defaultZoneToZoneDays);
	}

	/**
	 * Zero when no hop entry exists for the pair.
	 */
	private Long getDistance(Long originZoneId, Long destinationZoneId, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap) {

		String key = String.format(DUAL_NUMBER_KEY, originZoneId, destinationZoneId);

		if (null != zoneToZoneHopPolylineMap.get(key)) {
			HopPolylineDto hopPolylineDto = zoneToZoneHopPolylineMap.get(key);
			return hopPolylineDto.getDistanceInMeters();
		}

		return 0L;
	}

	/**
	 * Serves one demand record from its origin's supply: scheduled shortfall first, then ad hoc
	 * shortfall with fractional demand rounded up, recording the served amounts on the record.
	 * Example: supply 5, scheduled 3 with 1 fulfilled, demand 2.4 with 0 fulfilled: 2 go to
	 * scheduled, 3 to ad hoc, 5 reach the destination and 0 is returned.
	 */
	private Long updateDestinationDemandSupply(CurrentDemand currentDemand, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap, Long supply, Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap) {

		if (supply > 0) {

			DateTime availableDateTime = getAvailableDateTime(currentDemand.getOriginZoneId(), currentDemand.getDestinationZoneId(), zoneToZoneHopPolylineMap, currentDemand.getDemandTimestamp());

			// Vehicles become usable at the destination one day after arrival, so the credit
			// always lands on a later day than the demand day, even with zero travel time.
			availableDateTime = availableDateTime.plusDays(1);

			Long adhocDemand = (long) Math.ceil(currentDemand.getDemand());
			Long adhocFulfilledDemand = currentDemand.getDemandFulfilled();

			Long scheduledDemand = currentDemand.getScheduledDemand();
			Long scheduledFulfilledDemand = currentDemand.getScheduledDemandFulfilled();

			Long reachingDestinationSupply = 0L;

			if (scheduledDemand > scheduledFulfilledDemand) {
				reachingDestinationSupply += supply >= scheduledDemand - scheduledFulfilledDemand ? (scheduledDemand - scheduledFulfilledDemand) : supply;
				currentDemand.setScheduledDemandFulfilled(currentDemand.getScheduledDemandFulfilled() + (supply >= scheduledDemand - scheduledFulfilledDemand ? (scheduledDemand - scheduledFulfilledDemand) : supply));
			}

			Long remainingSupply = supply - reachingDestinationSupply;

			if (adhocDemand > adhocFulfilledDemand) {
				reachingDestinationSupply += remainingSupply >= adhocDemand - adhocFulfilledDemand ? (adhocDemand - adhocFulfilledDemand) : remainingSupply;
				currentDemand.setDemandFulfilled(currentDemand.getDemandFulfilled() + (remainingSupply >= adhocDemand - adhocFulfilledDemand ? (adhocDemand - adhocFulfilledDemand) : remainingSupply));
			}

			// If the credit day is past the window, the vehicles are still deducted from the
			// origin but credited nowhere.
			if (null != dayToZoneVehicleSupplyMap.get(availableDateTime.getMillis())) {

				dayToZoneVehicleSupplyMap.get(availableDateTime.getMillis()).merge(currentDemand.getDestinationZoneId(), reachingDestinationSupply, Long::sum);

			}

			return supply - reachingDestinationSupply;

		}

		// Zero or negative supply serves nothing and is reported as 0.
		return 0L;
	}

	/**
	 * Days are visited in ascending order because the outer map is a TreeMap, and every credit
	 * lands on a later day, so vehicles sent earlier are already counted when their arrival day's
	 * demand is served. Within a zone, records share the supply in list order, so earlier records
	 * are served first.
	 */
	private void updateDemandSupply(Map<Long, Map<Long, List<CurrentDemand>>> dayToZoneCurrentDemandMap, Map<Long, Map<Long, Long>> dayToZoneVehicleSupplyMap, Map<String, HopPolylineDto> zoneToZoneHopPolylineMap) {

		for (Long date : dayToZoneCurrentDemandMap.keySet()) {

			for (Long zoneId : dayToZoneCurrentDemandMap.get(date).keySet()) {

				Long supply = getSupply(dayToZoneVehicleSupplyMap, date, zoneId);

				List<CurrentDemand> currentDemandList = new ArrayList<>();

				if (null != dayToZoneCurrentDemandMap.get(date) && null != dayToZoneCurrentDemandMap.get(date).get(zoneId)) {

					currentDemandList = dayToZoneCurrentDemandMap.get(date).get(zoneId);

				}

				for (CurrentDemand currentDemand : currentDemandList) {
					supply = updateDestinationDemandSupply(currentDemand, zoneToZoneHopPolylineMap, supply, dayToZoneVehicleSupplyMap);
				}

				// Stores the leftover so later supply and demand tables see only the vehicles not
				// already sent.
				setSupply(dayToZoneVehicleSupplyMap, date, zoneId, supply);

			}

		}

	}

}

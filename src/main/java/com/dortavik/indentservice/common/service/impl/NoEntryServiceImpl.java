/*
 * Stores and evaluates "no entry" time windows per vehicle type and weekday. Each window is
 * attached to a node, a region polygon or a city code. Creation turns one request into one record
 * per vehicle type, weekday and time pair. Updates drop incomplete DTOs, reject inverted or
 * overlapping windows, deactivate every active rule in each touched scope, and then save
 * replacement rules built by the wrapper service. Status lookup moves the placement time to
 * UTC+05:30 and takes rules from the first level that resolves: warehouse flag, node, containing
 * region polygon, then city box. It checks the placement against today's windows and the previous
 * weekday's windows, with each window's end pushed back one hour.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.common.repository.mysql.ClientWareHouseMySQLRepository;
import com.dortavik.indentservice.common.dto.NoEntryCreateDto;
import com.dortavik.indentservice.common.dto.NoEntryDto;
import com.dortavik.indentservice.common.dto.NoEntryResponseDto;
import com.dortavik.indentservice.common.dto.NoEntryUpdateDto;
import com.dortavik.indentservice.common.enums.NoEntryLevelType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.City;
import com.dortavik.indentservice.common.model.NoEntry;
import com.dortavik.indentservice.common.model.RegionPolygon;
import com.dortavik.indentservice.common.repository.CityRepository;
import com.dortavik.indentservice.common.repository.NoEntryRepository;
import com.dortavik.indentservice.common.repository.RegionPolygonRepository;
import com.dortavik.indentservice.common.service.NoEntryService;
import com.dortavik.indentservice.common.service.NoEntryWrapperService;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class NoEntryServiceImpl implements NoEntryService {

	@Autowired
	private NoEntryRepository noEntryRepository;

	@Autowired
	private CityRepository cityRepository;

	@Autowired
	private RegionPolygonRepository regionPolygonRepository;

	@Autowired
	private ClientWareHouseMySQLRepository clientWareHouseMySQLRepository;

	@Autowired
	private NoEntryWrapperService noEntryWrapperService;

	/**
	 * Builds the cross product of vehicle types × weekdays × time pairs and saves it in one call;
	 * for example 2 vehicle types, 3 weekdays and 2 pairs each give 12 records. The map and the
	 * day list must be non-null.
	 */
	@Override
	public List<NoEntry> createNoEntry(NoEntryCreateDto noEntryCreateDto) {
		List<NoEntry> noEntryList = new ArrayList<>();
		Map<VehicleType, List<Long[]>> map = noEntryCreateDto.getVehicleTypeToMillisOfDayMap();
		for (VehicleType vehicleType : map.keySet()) {
			for (Integer dayOfWeek : noEntryCreateDto.getDayOfWeek()) {
				for (Long[] millisOfDayList : map.get(vehicleType)) {
					NoEntry noEntry = getNoEntry(noEntryCreateDto.getNodeType(), noEntryCreateDto.getNodeId(),
							noEntryCreateDto.getCityCode(), noEntryCreateDto.getRegionPolygonId(), dayOfWeek,
							millisOfDayList, vehicleType, noEntryCreateDto.getCreatedBy());
					noEntryList.add(noEntry);
				}
			}
		}
		return noEntryRepository.save(noEntryList);
	}

	@Override
	public Boolean updateAndCreate(NoEntryUpdateDto noEntryUpdateDto) {
		// A null request or a null list returns false with nothing written. The filter keeps only
		// DTOs that have a scope (city, region, or node id plus node type) and both times. Other
		// DTOs are dropped without error.
		if (null != noEntryUpdateDto && null != noEntryUpdateDto.getNoEntryList()) {
			List<NoEntryDto> noEntryDtoList = noEntryUpdateDto.getNoEntryList().stream()
					.filter(ni -> ((null != ni.getCityCode() || null != ni.getRegionPolygonId() ||
							(null != ni.getNodeId() && null != ni.getNodeType())) && null != ni.getStartTime()
							&& null != ni.getEndTime()))
					.collect(Collectors.toList());

			// Validation also sorts noEntryDtoList in place by start time, so later steps see the
			// sorted order.
			if (!isNoEntryValid(noEntryDtoList)) {
				return false;
			}

			// Deactivation must run before creation, because it loads all active rules of each
			// scope; created first, the new rules would be deactivated with the old ones.
			deactivateNoEntry(noEntryDtoList, noEntryUpdateDto.getUpdatedBy());
			createNoEntry(noEntryDtoList, noEntryUpdateDto.getUpdatedBy());
			return true;
		}
		return false;
	}

	/**
	 * After sorting by start, this rejects any entry whose start exceeds its end, and any later
	 * entry with the same node id, node type, city code and region id that starts before this
	 * entry ends. For example, [3600000, 7200000] and [5400000, 9000000] on one node fail because
	 * 7200000 > 5400000. Windows that only touch (end == next start) pass. Vehicle type and
	 * weekday are not compared. The loops stop at the first failure.
	 */
	private boolean isNoEntryValid(List<NoEntryDto> noEntryDtoList) {
		boolean noEntryValid = true;
		noEntryDtoList.sort(Comparator.comparing(NoEntryDto::getStartTime));

		for (int i = 0; i < noEntryDtoList.size() && noEntryValid; i++) {
			if (noEntryDtoList.get(i).getStartTime() > noEntryDtoList.get(i).getEndTime()) {
				noEntryValid = false;
			}

			for (int j = i + 1; j < noEntryDtoList.size() && noEntryValid; j++) {

				if (noEntryDtoList.get(i).getEndTime() > noEntryDtoList.get(j).getStartTime()
						&& Objects.equals(noEntryDtoList.get(i).getNodeId(), noEntryDtoList.get(j).getNodeId())
						&& Objects.equals(noEntryDtoList.get(i).getNodeType(), noEntryDtoList.get(j).getNodeType())
						&& Objects.equals(noEntryDtoList.get(i).getCityCode(), noEntryDtoList.get(j).getCityCode())
						&& Objects.equals(noEntryDtoList.get(i).getRegionPolygonId(), noEntryDtoList.get(j).getRegionPolygonId())) {
					noEntryValid = false;
				}
			}
		}
		return noEntryValid;
	}

	/**
	 * Set no entry applicability at warehouse level
	 *
	 * @param id
	 * @param noEntryApplicable
	 */
	@Override
	public Boolean setCWHNoEntryApplicable(int id, boolean noEntryApplicable) {
		// Returns false without writing when no warehouse has this id; otherwise it stores the
		// flag and returns true.
		ClientWareHouse clientWareHouse = this.clientWareHouseMySQLRepository.findById(id);
		if (null == clientWareHouse) {
			return false;
		}

		clientWareHouse.setNoEntryApplicable(noEntryApplicable);
		this.clientWareHouseMySQLRepository.save(clientWareHouse);
		return true;
	}

	/**
	 * Get no entry status for given vehicle type and pt
	 *
	 * @param vehicleType       Vehicle type of truck
	 * @param placementTimestamp        Timestamp when the truck is currently placed
	 * @param nodeType          Node type
	 * @param nodeId            NodeId
	 */
	@Override
	public NoEntryResponseDto getNoEntryStatus(VehicleType vehicleType, DateTime placementTimestamp,
											   NodeType nodeType, Long nodeId) {

		// Null inputs and a missing warehouse both return null rather than a response, so callers
		// must handle null apart from a response with inNoEntry false.
		if (null == vehicleType || null == placementTimestamp || null == nodeId || null == nodeType) {
			log.info("[NO ENTRY] null present vt {} pt {} ni {} nt {}",
					vehicleType, placementTimestamp, nodeId, nodeType);
			return null;
		}

		// The offset is fixed, so the weekday comes from the local date. A Sunday 20:00 UTC
		// placement becomes Monday 01:30, giving dayOfWeek 1 and previousDayOfWeek 7 (Joda counts
		// Monday 1 through Sunday 7).
		DateTimeZone istDateTimeZone = DateTimeZone.forOffsetHoursMinutes(5, 30);
		DateTime istPlacementTimestamp = placementTimestamp.withZone(istDateTimeZone);
		LocalDate localPlacementDate = istPlacementTimestamp.toLocalDate();
		int dayOfWeek = localPlacementDate.getDayOfWeek();
		int previousDayOfWeek = localPlacementDate.minusDays(1).getDayOfWeek();

		// nodeId is used as the warehouse id whatever nodeType is.
		ClientWareHouse clientWareHouse = this.clientWareHouseMySQLRepository.findById(nodeId.intValue());
		if (null == clientWareHouse) {
			log.error("[NO ENTRY] cwh doesn't exists {} ", nodeId);
			return null;
		}

		NoEntryResponseDto noEntryResponseDto = new NoEntryResponseDto();
		List<NoEntry> noEntryList = new ArrayList<>();
		// windows of the previous day that run past midnight
		List<NoEntry> previousDayNoEntryList = new ArrayList<>();
		// x is longitude and y is latitude, matching how the city box and polygon checks read the
		// point.
		GeoJsonPoint cwhPoint = new GeoJsonPoint(clientWareHouse.getLongitude(), clientWareHouse.getLatitude());

		/*
			Check Applicability
		 */

		if (!clientWareHouse.getNoEntryApplicable()) {
			noEntryResponseDto.setNoEntryLevelType(NoEntryLevelType.NOT_APPLICABLE);
		}

		/*
			Node Level
		 */

		if (null == noEntryResponseDto.getNoEntryLevelType()) {
			// Each level block runs only while the level type is still null. Node level counts
			// only when today has rules; only then are the previous day's node rules loaded.
			// Otherwise the lookup falls through to region level.
			noEntryList = this.noEntryRepository.findByNodeIdAndNodeTypeAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(
					nodeId, nodeType, dayOfWeek, vehicleType);
			if (!noEntryList.isEmpty()) {
				noEntryResponseDto.setNoEntryLevelType(NoEntryLevelType.NODE);
				previousDayNoEntryList = this.noEntryRepository.findByNodeIdAndNodeTypeAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(
						nodeId, nodeType, previousDayOfWeek, vehicleType);
			}
		}

		/*
			Area Level
		 */

		if (null == noEntryResponseDto.getNoEntryLevelType()) {
			// Region level is set as soon as a polygon contains the warehouse, even if both lists
			// come back empty. In that case city rules are never consulted.
			Long areaId = getRegionPolygonId(cwhPoint);
			log.info("[NO ENTRY] {} areaId {}", noEntryResponseDto.getUuid(), areaId);
			if (null != areaId) {
				noEntryList = this.noEntryRepository.findByRegionPolygonIdAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(areaId,
						dayOfWeek, vehicleType);
				previousDayNoEntryList = this.noEntryRepository.findByRegionPolygonIdAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(areaId,
						previousDayOfWeek, vehicleType);
				noEntryResponseDto.setNoEntryLevelType(NoEntryLevelType.REGION);
			}
		}

		/*
			City Level
		 */

		if (null == noEntryResponseDto.getNoEntryLevelType()) {
			// If no city box contains the point either, the level stays null. The check below then
			// treats it as applicable and finds nothing, because both lists are empty.
			String cityCode = getCityCode(cwhPoint);
			log.info("[NO ENTRY] {} cityCode {}", noEntryResponseDto.getUuid(), cityCode);
			if (null != cityCode) {
				noEntryList = this.noEntryRepository.findByCityCodeAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(cityCode,
						dayOfWeek, vehicleType);
				previousDayNoEntryList = this.noEntryRepository.findByCityCodeAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(cityCode,
						previousDayOfWeek, vehicleType);
				noEntryResponseDto.setNoEntryLevelType(NoEntryLevelType.CITY);
			}
		}

		log.info("[NO ENTRY] {} noEntryLevelType {}", noEntryResponseDto.getUuid(),
				noEntryResponseDto.getNoEntryLevelType());

		boolean inNoEntry = false;
		if (!NoEntryLevelType.NOT_APPLICABLE.equals(noEntryResponseDto.getNoEntryLevelType())) {
			List<DateTime[]> noEntryTimestampList = new ArrayList<>();
			for (NoEntry noEntry : noEntryList) {
				DateTime[] noEntryTimestamps = getNoEntryTimestamps(noEntry, localPlacementDate, istDateTimeZone);
				// Each end gets one extra hour. For a Monday window from 22:00 to 06:00 and a
				// Tuesday 05:30 placement, the previous-day pass yields Monday 22:00 to Tuesday
				// 07:00. The placement falls inside it, and availableBy becomes Tuesday 07:00.
				noEntryTimestamps[1] = noEntryTimestamps[1].plusHours(1);
				noEntryTimestampList.add(noEntryTimestamps);
			}
			for (NoEntry noEntry : previousDayNoEntryList) {
				DateTime[] noEntryTimestamps = getNoEntryTimestamps(noEntry, localPlacementDate.minusDays(1), istDateTimeZone);
				noEntryTimestamps[1] = noEntryTimestamps[1].plusHours(1);
				noEntryTimestampList.add(noEntryTimestamps);
			}
			DateTime availableByTimestamp = null;

			log.info("[NO ENTRY] {} ist pt {}", noEntryResponseDto.getUuid(), istPlacementTimestamp);
			for (DateTime[] noEntryTimestamps : noEntryTimestampList) {
				log.info("[NO ENTRY] {} range {} {}", noEntryResponseDto.getUuid(), noEntryTimestamps[0],
						noEntryTimestamps[1]);
				// Both bounds are inclusive. The first matching window in list order wins (today's
				// before the previous day's), and that window's end becomes availableByTimestamp,
				// not necessarily the latest end.
				if ((istPlacementTimestamp.isAfter(noEntryTimestamps[0]) ||
						istPlacementTimestamp.isEqual(noEntryTimestamps[0])) &&
						(istPlacementTimestamp.isBefore(noEntryTimestamps[1]) ||
								istPlacementTimestamp.isEqual(noEntryTimestamps[1]))) {
					inNoEntry = true;
					availableByTimestamp = noEntryTimestamps[1];
					break;
				}
			}

			noEntryResponseDto.setInNoEntry(inNoEntry);
			// The returned list holds only today's rules; the previous day's windows affect only
			// inNoEntry and availableByTimestamp.
			noEntryResponseDto.setNoEntryList(getNoEntryDto(noEntryList));
			noEntryResponseDto.setAvailableByTimestamp(availableByTimestamp);
		} else {
			// When the warehouse is not applicable, only inNoEntry (false) is set; the list and
			// availableByTimestamp stay unset.
			noEntryResponseDto.setInNoEntry(inNoEntry);
		}

		log.info("[NO ENTRY] vehicle_type {} placement_timestamp {} node_type {} node_id {} response {}",
				vehicleType, placementTimestamp, nodeType, nodeId,
				noEntryResponseDto.toString());

		return noEntryResponseDto;
	}

	private List<NoEntry> deActivateNoEntryByRegionPolygonId(Long regionPolygonId, String updatedBy) {
		List<NoEntry> noEntryList = noEntryRepository.findByRegionPolygonIdAndIsActiveIsTrue(regionPolygonId);
		deActivateNoEntryList(noEntryList, updatedBy);
		return noEntryList;
	}

	private List<NoEntry> deActivateNoEntryByNode(Long nodeId, NodeType nodeType, String updatedBy) {
		List<NoEntry> noEntryList = noEntryRepository.findByNodeIdAndNodeTypeAndIsActiveIsTrue(nodeId, nodeType);
		deActivateNoEntryList(noEntryList, updatedBy);
		return noEntryList;
	}

	private List<NoEntry> deActivateNoEntryByCityCode(String cityCode, String updatedBy) {
		List<NoEntry> noEntryList = noEntryRepository.findByCityCodeAndIsActiveIsTrue(cityCode);
		deActivateNoEntryList(noEntryList, updatedBy);
		return noEntryList;
	}

	/**
	 * The helpers above load every active rule of a scope, whatever its weekday or vehicle type.
	 * This method changes them only in memory; deactivateNoEntry saves them.
	 */
	private void deActivateNoEntryList(List<NoEntry> noEntryList, String updatedBy) {
		noEntryList.forEach(noEntry -> {
			noEntry.setIsActive(false);
			noEntry.setLastUpdatedBy(updatedBy);
		});
	}

	/**
	 * Create entry for all days of week
	 *
	 * @param noEntryDtoList
	 * @param createdBy
	 */
	private List<NoEntry> createNoEntry(List<NoEntryDto> noEntryDtoList, String createdBy) {
		// The wrapper service expands each DTO into its records, and all of them are saved in one
		// repository call.
		List<NoEntry> noEntryList = new ArrayList<>();
		for (NoEntryDto noEntryDto : noEntryDtoList) {
			noEntryList.addAll(noEntryWrapperService.getNoEntry(noEntryDto, createdBy));
		}
		return this.noEntryRepository.save(noEntryList);
	}

	/**
	 * Deactivate no entry rules on the basis of filters
	 *
	 * @param noEntryDtoList
	 */
	private List<NoEntry> deactivateNoEntry(List<NoEntryDto> noEntryDtoList, String updatedBy) {
		// Region ids and city codes are deduplicated before lookup; node pairs are not. A DTO with
		// several scope fields set deactivates each of those scopes. All changed records are saved
		// together at the end.
		List<NoEntry> noEntryList = new ArrayList<>();
		noEntryDtoList.stream()
				.filter(ne -> null != ne.getRegionPolygonId())
				.map(NoEntryDto::getRegionPolygonId)
				.distinct()
				.forEach(regionPolygonId -> noEntryList.addAll(deActivateNoEntryByRegionPolygonId(regionPolygonId, updatedBy)));

		noEntryDtoList.stream()
				.filter(ne -> null != ne.getCityCode())
				.map(NoEntryDto::getCityCode)
				.distinct()
				.forEach(cityCode -> noEntryList.addAll(deActivateNoEntryByCityCode(cityCode, updatedBy)));

		noEntryDtoList.stream()
				.filter(ne -> null != ne.getNodeId() && null != ne.getNodeType())
				.forEach(ne -> noEntryList.addAll(deActivateNoEntryByNode(ne.getNodeId(), ne.getNodeType(), updatedBy)));

		return this.noEntryRepository.save(noEntryList);
	}

	private DateTime[] getNoEntryTimestamps(NoEntry noEntry, LocalDate date, DateTimeZone zone) {
		// An end that is not after the start rolls to the next day. For example, start 22:00 and
		// end 06:00 on Monday give Monday 22:00 to Tuesday 06:00. Equal start and end give a full
		// 24-hour span.
		DateTime[] noEntryTimestamps = new DateTime[2];
		noEntryTimestamps[0] = date.toDateTime(noEntry.getStartTime(), zone);
		noEntryTimestamps[1] = noEntry.getEndTime().isAfter(noEntry.getStartTime()) ?
				date.toDateTime(noEntry.getEndTime(), zone) :
				date.plusDays(1).toDateTime(noEntry.getEndTime(), zone);

		return noEntryTimestamps;
	}

	private String getCityCode(GeoJsonPoint point) {

		if (null != point) {
			// Loads every city on each call and returns the first whose rectangle contains the
			// point, edges included.
			List<City> cities = cityRepository.findAll();

			for (City city : cities) {

				if (point.getX() >= city.getSouthwestLongitude() && point.getX() <= city.getNortheastLongitude() &&
						point.getY() >= city.getSouthwestLatitude() && point.getY() <= city.getNortheastLatitude()) {
					return city.getCode();
				}
			}
		}
		return null;
	}

	private Long getRegionPolygonId(GeoJsonPoint point) {
		Long id = null;

		if (null != point) {
			// Returns the first active polygon whose boundary path contains the point, or null if
			// none does.
			List<RegionPolygon> regionPolygonList = regionPolygonRepository.findByIsActiveIsTrue();
			for (RegionPolygon regionPolygon : regionPolygonList) {
				Path2D boundary = regionPolygon.findBoundingPath();
				if (boundary.contains(point.getX(), point.getY())) {
					id = regionPolygon.getId();
					break;
				}
			}
		}
		return id;
	}

	private NoEntry getNoEntry(NodeType nodeType, Long nodeId, String cityCode, Long regionPolygonId, Integer dayOfWeek,
							   Long[] millisOfDay, VehicleType vehicleType, String createdBy) {

		NoEntry noEntry = new NoEntry();
		noEntry.setNodeType(nodeType);
		noEntry.setNodeId(nodeId);
		noEntry.setVehicleType(vehicleType);
		noEntry.setDayOfWeek(dayOfWeek);
		noEntry.setCityCode(cityCode);
		noEntry.setRegionPolygonId(regionPolygonId);
		// Index 0 is the start and index 1 the end, as milliseconds since midnight; for example
		// 79200000 becomes 22:00. New records start at version 0 and active.
		noEntry.setStartTime(LocalTime.fromMillisOfDay(millisOfDay[0]));
		noEntry.setEndTime(LocalTime.fromMillisOfDay(millisOfDay[1]));
		noEntry.setRecordVersionNumber(0);
		noEntry.setCreatedBy(createdBy);
		noEntry.setIsActive(true);

		return noEntry;
	}

	/**
	 * Creates dto to display no entry details to the client service
	 *
	 * @param noEntryList
	 */
	private List<NoEntryDto> getNoEntryDto(List<NoEntry> noEntryList) {
		// Times go back to milliseconds of day as long values, for example 06:00 → 21600000.
		// Creator and active flag are not copied into the DTO.
		List<NoEntryDto> noEntryDtoList = new ArrayList<>();
		noEntryList.forEach(noEntry -> {
			NoEntryDto noEntryDto = NoEntryDto.builder()
					.id(noEntry.getId())
					.cityCode(noEntry.getCityCode())
					.nodeId(noEntry.getNodeId())
					.nodeType(noEntry.getNodeType())
					.startTime((long)noEntry.getStartTime().getMillisOfDay())
					.endTime((long)noEntry.getEndTime().getMillisOfDay())
					.vehicleType(noEntry.getVehicleType())
					.dayOfWeek(noEntry.getDayOfWeek())
					.regionPolygonId(noEntry.getRegionPolygonId())
					.build();
			noEntryDtoList.add(noEntryDto);
		});
		return noEntryDtoList;
	}

}

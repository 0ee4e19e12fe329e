/*
 * Expands one no-entry request into a separate NoEntry for each pairing of day of week 1 to 7 with
 * each VehicleType constant. The public method does the looping, and the private overload builds
 * each record by copying the location and time window and stamping the caller as both creator and
 * last updater. A null request gives an empty list.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.NoEntryDto;
import com.dortavik.indentservice.common.model.NoEntry;
import com.dortavik.indentservice.common.service.NoEntryWrapperService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.joda.time.LocalTime;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class NoEntryWrapperServiceImpl implements NoEntryWrapperService {

	private static List<Integer> DAY_OF_WEEK_LIST = Arrays.asList(1, 2, 3, 4, 5, 6, 7);

	@Override
	public List<NoEntry> getNoEntry(NoEntryDto noEntryDto, String createdBy) {
		List<NoEntry> noEntryList = new ArrayList<>();
		// A null request skips both loops, so callers get an empty list rather than null.
		if (null != noEntryDto) {
			for (Integer dayOfWeek : DAY_OF_WEEK_LIST) {
				for (VehicleType vehicleType : VehicleType.values()) {
					// The result holds 7 times the VehicleType count, so three vehicle types give
					// 21 entries.
					noEntryList.add(getNoEntry(noEntryDto, dayOfWeek, vehicleType, createdBy));
				}
			}
		}
		return noEntryList;
	}

	private NoEntry getNoEntry(NoEntryDto noEntryDto, Integer dayOfWeek, VehicleType vehicleType, String createdBy) {
		// Start and end times are millisecond-of-day values, so 3600000 becomes 01:00.
		NoEntry noEntry = NoEntry.builder()
				.cityCode(noEntryDto.getCityCode())
				.regionPolygonId(noEntryDto.getRegionPolygonId())
				.nodeId(noEntryDto.getNodeId())
				.nodeType(noEntryDto.getNodeType())
				.dayOfWeek(dayOfWeek)
				.vehicleType(vehicleType)
				.startTime(LocalTime.fromMillisOfDay(noEntryDto.getStartTime()))
				.endTime(LocalTime.fromMillisOfDay(noEntryDto.getEndTime()))
				.build();
		noEntry.setLastUpdatedBy(createdBy);
		noEntry.setCreatedBy(createdBy);
		return noEntry;
	}

}

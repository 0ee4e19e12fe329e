/*
 * Carries one validity result, with its trip, zone, node, vehicle-supply, timing and distance
 * values, as a mutable bean whose getters, setters, toString, constructors and builder Lombok
 * generates. Every field is a reference type, so anything a builder call leaves out stays null.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.ValidityStatusType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.joda.time.DateTime;

/**
 * The all-argument constructor takes the fields in declaration order, so reordering or inserting
 * fields shifts its parameters for any positional caller.
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Slf4j
public class ValidityDto {

	private Long indentTripId;
	private Long schedulePlanId;
	private VehicleType vehicleType;
	private String client;
	/**
	 * Joda-Time values keep their own time zone, which callers compare or format with.
	 */
	private DateTime demandTimestamp;
	/**
	 * Null here is a third state, distinct from false.
	 */
	private Boolean valid;
	private Long destinationExcessForecast;
	private Boolean accumulationCheck;
	private Long demandFulfilled;
	private Long scheduledDemandFulfilled;
	private Double maxDemand;
	private ValidityStatusType status;
	private DateTime availableDay;
	private DateTime availableDayUncapped;
	private Long destinationDemand;
	private Boolean inProxyPool;
	private Long originZoneId;
	private Long destinationZoneId;
	private NodeType originNodeType;
	private Long originNodeId;
	private NodeType destinationNodeType;
	private Long destinationNodeId;
	private String vehicleNumber;
	private DateTime vehicleSupplyAvailableTime;
	private DateTime vehicleSupplyInitialStartTime;
	private NodeType vehicleSupplyNodeType;
	private Long vehicleSupplyNodeId;
	private Long vehicleSupplyZoneId;
	/**
	 * These duration and distance values stand alone: nothing in this class sums or cross-checks
	 * them.
	 */
	private Long dryRunMillis;
	private Long loadingMillis;
	private Long tripMillis;
	private Long unloadingMillis;
	private Long dryRunMeters;
	private Long tripMeters;
	private RequestType requestType;
	private BusinessType businessType;
	private String user;

}

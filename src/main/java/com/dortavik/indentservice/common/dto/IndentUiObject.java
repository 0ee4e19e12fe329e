/*
 * Holds one indent's trip details as a mutable bean with no validation or logic of its own; Lombok
 * generates the no-argument and all-arguments constructors, a builder, getters, setters and
 * toString.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.VehicleType;

import java.math.BigInteger;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

@AllArgsConstructor
@Getter
@Builder
@Setter
@ToString
@NoArgsConstructor
public class IndentUiObject {

	private BigInteger indentTripId;
	private Integer clientId;
	private String client;
	private VehicleType vehicleType;
	private DateTime placementTime;
	private String clientTripType;
	private Integer startPoint;
	private Integer endPoint;
	private String instructions;
	private String requestType;
	private Integer numberOfDaysToContinue;
	private String raisedBy;
	private String remarks;
	/**
	 * Numeric commodity id that pairs with commodityName below; nothing here keeps the two
	 * consistent.
	 */
	private Integer commodity;
	private String commodityName;
	private String templateName;
	/**
	 * Boxed Boolean, so null is possible apart from false; Lombok names its accessors
	 * getIsTemplate and setIsTemplate.
	 */
	private Boolean isTemplate;
	private List<Integer> touchPointsList;
	private String indentType;
	private Integer routeId;
	private Integer clientRouteId;
	private String clientRouteName;
	private String startPointName;
}

/*
 * Mutable carrier of a client's route details, with Lombok-generated getters, setters and
 * toString; times are kept as strings and the route as a Route object.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.ScheduledTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Route;
import com.dortavik.indentservice.common.enums.BillingTripType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class RouteDto {

	private String client;
	private Integer clientId;
	private Integer routeId;
	private Route vehicleRoute;
	/**
	 * Placement and dispatch times are plain strings, so no time format is enforced here.
	 */
	private String placementTime;
	private String dispatchTime;
    private String vehicleType;
    private String createdBy;
    private Integer tat;
    private Integer startCWHId;
    private Integer endCWHId;
    private String updatedBy;
    private Integer commodityId;
    private ClientTripType clientTripType;
    /**
     * Held alongside the string vehicleType field; nothing in this class keeps the two consistent.
     */
    private VehicleType actVehicleType;
    private ScheduledTripType scheduledTripType;
    private Integer clientRouteId;
    private BillingTripType billingTripType;
}

/*
 * Bundles a vehicle planning record, an indent trip DTO and a list of suggested routes, with
 * Lombok getters, setters and toString.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.model.Route;
import com.dortavik.common.model.VehiclePlanning;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class UnplannedTripsDto {

	private VehiclePlanning vehiclePlanning;
	private IndentTripDto indentTripDto;
	private List<Route> suggestedRoutesList;
}

/*
 * Bundles a VehiclePlanning with an IndentTripDto plus start point, end point and route name
 * strings, exposed through Lombok-generated getters, setters and toString.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.model.VehiclePlanning;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class IndentPlanningTripsDto {

  private VehiclePlanning vehiclePlanning;

  private IndentTripDto indentTripDto;

  private String startPoint;

  private String endPoint;

  private String routeName;
}

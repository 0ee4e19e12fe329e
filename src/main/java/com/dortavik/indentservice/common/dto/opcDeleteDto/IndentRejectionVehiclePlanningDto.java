/*
 * Carries a list of vehicle plannings together with one indent trip rejection, with
 * Lombok-generated getters, setters and toString.
 */
package com.dortavik.indentservice.common.dto.opcDeleteDto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class IndentRejectionVehiclePlanningDto {
    List<VehiclePlanningDTO> vehiclePlanningDTOList;
    IndentTripRejectionDTO indentRejectionDto;

}

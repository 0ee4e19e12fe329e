/*
 * Wraps a single VehiclePlanningOpcDto as a matching response; Lombok gives an empty and a
 * one-argument constructor.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.indentservice.common.dto.opc.VehiclePlanningOpcDto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class MatchingResponseOpc {

  private VehiclePlanningOpcDto vehiclePlanning;
}

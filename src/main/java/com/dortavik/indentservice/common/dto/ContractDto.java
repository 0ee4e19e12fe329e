/*
 * Wraps a list of prime contract route DTOs with a flag saying whether a route code is required.
 */
package com.dortavik.indentservice.common.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ContractDto {
  /**
   * Package-private field, though Lombok still generates public accessors.
   */
  List<IndentPrimeContractRouteInfoDTO> indentPrimeContractRouteDetailDTOS;
  private boolean routeCodeMandatory;

}

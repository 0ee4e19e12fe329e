/*
 * Holds pricing and route details for one prime contract route: a freight charge with its basis
 * and type, plus a list of city names.
 */
package com.dortavik.indentservice.common.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class IndentPrimeContractRouteInfoDTO {
  private String primeContractRouteCode;
  private Double freightCharge;
  private String chargeBasis;
  private String freightType;
  private List<String> cities;
}

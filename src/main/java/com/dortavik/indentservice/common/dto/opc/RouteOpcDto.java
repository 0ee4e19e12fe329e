/*
 * Holds one route record as a mutable Lombok value object with builder, getters, setters, both
 * constructors and toString.
 */
package com.dortavik.indentservice.common.dto.opc;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Builder
@ToString
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Slf4j
public class RouteOpcDto {
  private Integer id;
  private String routeName;
  private Integer tat;
  private String via;
  /**
   * totalDistance is kept as a String, so numeric comparisons or sums need parsing first.
   */
  private String totalDistance;
  private Integer twentyTwoFtTollAdv;
  private Integer thirtyTwoFtTollAdv;
  private Boolean isActive;
  private String updatedBy;
  private Timestamp lastUpdatedOn;
  private Boolean isRouteOld;
  private String displayName;
}

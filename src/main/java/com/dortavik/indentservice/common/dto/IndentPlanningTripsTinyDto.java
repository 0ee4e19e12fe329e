/*
 * Carries a flat, mutable record that combines vehicle planning, indent trip, route, charge and
 * staff fields. Lombok generates the getters, setters, both constructors, a builder and toString.
 * No field is checked, so any of them may be null.
 */
package com.dortavik.indentservice.common.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class IndentPlanningTripsTinyDto {
  private Long vehiclePlanningId;
  private String vehicleNumber;
  private String tripCode;
  /**
   * Joda-Time DateTime values, which carry their own time zone, unlike java.util.Date.
   */
  private DateTime updatedTime;
  private String vehiclePlanningStatus;
  private Boolean recommended;
  private Long indentTripId;
  private String vehicleType;
  private DateTime placementTime;
  /**
   * These are two separate lists, and nothing here keeps their lengths or their order in step.
   */
  private List<String> touchPointNameList;
  private List<Long> touchPointIdList;
  private String indentStatus;
  private String remarks;
  private String comments;
  private Integer clientRouteId;
  private String client;
  private Integer startPointId;
  private Integer endPointId;
  private Integer commodity;
  private String instructions;
  private Integer detentionHours;
  private String cdmName;
  private String marketDeskExecutiveName;
  private String opsRepName;
  private String podType;
  private Integer loadingCharges;
  private Integer unloadingCharges;
  private String startPoint;
  private String endPoint;
  private String routeName;
}

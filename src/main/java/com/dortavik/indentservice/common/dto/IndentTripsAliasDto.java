package com.dortavik.indentservice.common.dto;

import java.util.List;

import lombok.Setter;

import org.joda.time.DateTime;

/** One row of the native query over indent trips joined with vehicle planning. */
@Setter
public class IndentTripsAliasDto {
  private Long vehiclePlanningId;
  private String vehicleNumber;
  private String tripCode;
  private DateTime updatedTime;
  private String vehiclePlanningStatus;
  private Long indentTripId;
  private String vehicleType;
  private DateTime placementTime;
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

  public IndentPlanningTripsTinyDto convert() {
    return IndentPlanningTripsTinyDto.builder()
        .vehiclePlanningId(vehiclePlanningId)
        .vehicleNumber(vehicleNumber)
        .tripCode(tripCode)
        .updatedTime(updatedTime)
        .vehiclePlanningStatus(vehiclePlanningStatus)
        .indentTripId(indentTripId)
        .vehicleType(vehicleType)
        .placementTime(placementTime)
        .touchPointNameList(touchPointNameList)
        .touchPointIdList(touchPointIdList)
        .indentStatus(indentStatus)
        .remarks(remarks)
        .comments(comments)
        .clientRouteId(clientRouteId)
        .client(client)
        .startPointId(startPointId)
        .endPointId(endPointId)
        .commodity(commodity)
        .instructions(instructions)
        .detentionHours(detentionHours)
        .cdmName(cdmName)
        .marketDeskExecutiveName(marketDeskExecutiveName)
        .opsRepName(opsRepName)
        .podType(podType)
        .loadingCharges(loadingCharges)
        .unloadingCharges(unloadingCharges)
        .startPoint(startPoint)
        .endPoint(endPoint)
        .routeName(routeName)
        .build();
  }
}

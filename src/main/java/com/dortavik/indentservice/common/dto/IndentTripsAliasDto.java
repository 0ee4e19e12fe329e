package com.dortavik.indentservice.common.dto;

/** One row of the native query over indent trips joined with vehicle planning. */
public class IndentTripsAliasDto extends IndentPlanningTripsTinyDto {

  public IndentPlanningTripsTinyDto convert() {
    return this;
  }
}

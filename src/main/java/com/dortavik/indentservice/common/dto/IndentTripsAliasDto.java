/*
 * Adds no state to IndentPlanningTripsTinyDto; convert returns this same object typed as its
 * parent.
 */
package com.dortavik.indentservice.common.dto;

public class IndentTripsAliasDto extends IndentPlanningTripsTinyDto {

  public IndentPlanningTripsTinyDto convert() {
    return this;
  }
}

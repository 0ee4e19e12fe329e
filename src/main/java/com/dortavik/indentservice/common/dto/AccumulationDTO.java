/*
 * Lombok-built mutable holder pairing a destination zone id with its demand and excess forecast
 * counts, an accumulation flag, and Joda demand and availability times.
 */
package com.dortavik.indentservice.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.joda.time.DateTime;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AccumulationDTO {
  private DateTime demandTimestamp;
  private DateTime availableDay;
  private Long destinationZoneId;
  private Long destinationDemand;
  private Long destinationExcessForecast;
  /**
   * Boxed Boolean, so it stays null when unset rather than defaulting to false.
   */
  private Boolean accumulationCheck;
  private DateTime availableDayUncapped;
}

/*
 * Holds one forecast row as plain strings: a client, vehicle type and business type, an origin and
 * destination cluster, and one value for each weekday. Lombok supplies a builder, both
 * constructors, accessors and toString.
 */
package com.dortavik.indentservice.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Getter
@Setter
public class IndentForecastWbEntry {

  private String client;
  private String vehicleType;
  private String businessType;
  private String originCluster;
  private String destinationCluster;
  private String monday;
  private String tuesday;
  private String wednesday;
  private String thursday;
  private String friday;
  private String saturday;
  private String sunday;
}

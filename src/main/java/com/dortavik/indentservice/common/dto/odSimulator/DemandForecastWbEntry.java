/*
 * Holds one demand forecast row as strings: lane and route names and ids, a vehicle type, business
 * type and client code, a week of the month with one value per weekday, and a list holding a
 * demand sequence for the month.
 */
package com.dortavik.indentservice.common.dto.odSimulator;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Getter
@Setter
public class DemandForecastWbEntry {
  private String laneName;
  private String routeName;
  private String laneId;
  private String routeId;
  private List<String> demandSequenceForMonth;
  private String vehicleType;
  private String businessType;
  private String clientCode;
  private String weekOfMonth;
  private String monday;
  private String tuesday;
  private String wednesday;
  private String thursday;
  private String friday;
  private String saturday;
  private String sunday;
}

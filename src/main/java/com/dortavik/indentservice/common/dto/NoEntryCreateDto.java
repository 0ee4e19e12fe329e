/*
 * Describes no-entry windows to create: for each vehicle type a list of time-of-day ranges, the
 * weekdays they cover, a scope given by node and node type, city code or region polygon, and the
 * creator's name.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.NodeType;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class NoEntryCreateDto {

  // each array is {startMillisOfDay, endMillisOfDay}
  private Map<VehicleType, List<Long[]>> vehicleTypeToMillisOfDayMap;
  // 1 = Monday ... 7 = Sunday
  private List<Integer> dayOfWeek;
  /**
   * Scope fields are all optional objects here; which of them a request fills decides whether the
   * entry targets a node, a region or a city.
   */
  private NodeType nodeType;
  private Long nodeId;
  private String cityCode;
  private Long regionPolygonId;
  private String createdBy;
}

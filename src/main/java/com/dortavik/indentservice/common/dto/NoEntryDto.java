/*
 * One no-entry row: an id, a scope by city code, region polygon or node with its type, and a
 * window for a single vehicle type and weekday. Unlike NoEntryCreateDto, each row holds one of
 * each rather than lists.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.NodeType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class NoEntryDto {

  private Long id;
  private String cityCode;
  private Long regionPolygonId;
  private Long nodeId;
  private NodeType nodeType;
  // millis of day
  private Long startTime;
  private Long endTime;
  private VehicleType vehicleType;
  private Integer dayOfWeek;
}

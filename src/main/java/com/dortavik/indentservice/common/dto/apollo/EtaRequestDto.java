/*
 * Plain Lombok data holder for an ETA request; the builder, both constructors, getters, setters
 * and toString are generated, so it has no logic of its own.
 */
package com.dortavik.indentservice.common.dto.apollo;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.NodeDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Getter
@Setter
public class EtaRequestDto {

  private VehicleType vehicleType;
  private List<NodeDto> waypoints;
  private NodeDto previousNode;
  /**
   * Joda-Time DateTime, not java.time; this field and the others stay null unless the builder or a
   * setter sets them.
   */
  private DateTime arrivalTime;
}

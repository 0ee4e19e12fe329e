/*
 * Holds where and when a vehicle becomes available, as a node type and id plus a Joda time, with
 * Lombok generating the builder, accessors and constructors.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.indentservice.common.enums.NodeType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.joda.time.DateTime;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class VehicleAvailabilityDto {
  private String vehicleNumber;
  private NodeType availableNodeType;
  private Long availableNodeId;
  /**
   * The no-args constructor leaves this and every other field null, since all four are reference
   * types.
   */
  private DateTime availableTime;
}

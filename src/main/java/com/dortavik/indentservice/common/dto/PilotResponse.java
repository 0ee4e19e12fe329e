/*
 * Data holder pairing a nullable availability flag with a vehicle planning id; Lombok generates
 * accessors, a builder, both constructors and toString.
 */
package com.dortavik.indentservice.common.dto;

import java.math.BigInteger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class PilotResponse {
  private Boolean isAvailable;
  private BigInteger vehiclePlanningId;
}

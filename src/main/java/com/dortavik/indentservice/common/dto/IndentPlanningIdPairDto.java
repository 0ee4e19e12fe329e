/*
 * Pairs a vehicle planning id with an indent trip id, both BigInteger and possibly null, with
 * Lombok-generated accessors, builder and both constructors.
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
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class IndentPlanningIdPairDto {
	private BigInteger vehiclePlanningId;
	private BigInteger indentTripId;
}

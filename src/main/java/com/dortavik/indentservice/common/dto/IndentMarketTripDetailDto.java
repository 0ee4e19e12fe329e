/*
 * Holds three market figures for a trip as nullable Integers, with Lombok-generated getters,
 * setters and toString.
 */
package com.dortavik.indentservice.common.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class IndentMarketTripDetailDto {
	private Integer marketPrice;
	private Integer marketAdvance;
	private Integer marketBrokerage;
}

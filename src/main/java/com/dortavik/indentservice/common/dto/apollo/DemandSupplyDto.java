/*
 * Lombok bean carrying demand and fulfilment figures; boxed fields left unset stay null.
 */
package com.dortavik.indentservice.common.dto.apollo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DemandSupplyDto {
	/**
	 * Unlike the three Long counts below, demand may be fractional.
	 */
	private Double demand;
	private Long recurringDemand;
	private Long demandFulfilled;
	private Long recurringDemandFulfilled;
}

/*
 * Carries supply and demand figures keyed by zone, vehicle type and a Joda DateTime; Lombok
 * supplies accessors, toString, a builder and empty and all-field constructors.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.VehicleType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.joda.time.DateTime;

@Getter
@Setter
@ToString
@Slf4j
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class VehicleSupplyDto {

    /**
     * The Lombok all-field constructor takes its parameters in declaration order, so reordering
     * these fields changes its signature.
     */
    private Long totalAvailable;

    private Long dailyAvailable;

    private DateTime date;

    private Long zoneId;

    private VehicleType vehicleType;

    /**
     * Demand values are Double while the counts around them are Long.
     */
    private Double demand;

    private Double maxDemand;

    private Long demandFulfilled;

    private Long scheduledDemandFulfilled;

    private Long scheduledDemand;


}

/*
 * Mutable holder pairing a vehicle's number and type with two hub ids; Lombok supplies accessors
 * and toString.
 */
package com.dortavik.indentservice.common.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class VehicleInventoryDto {

    private String actualhubId;

    private String availabilityTableHubId;

    private String vehicleNumber;

    private String vehicleType;
}

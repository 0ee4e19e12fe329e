/*
 * Links client, vehicle type and route to a yield-per-km, built through Lombok's builder or
 * setters.
 */
package com.dortavik.indentservice.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Getter
@Setter
public class YieldWbEntry {

    private String client;

    private String vehicleType;

    private String route;

    /**
     * Stored as text, so it must be parsed before arithmetic.
     */
    private String yieldPerKm;
}

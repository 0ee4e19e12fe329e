/*
 * Spring component holding five OPC endpoint URLs for route creation, vehicle planning update and
 * delete, placement change and schedule plan update, each injected from its own opc property.
 */
package com.dortavik.indentservice.common.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Getter
public class OPCConfig {

    /**
     * The fields are public as well as getter-backed, so callers may read them either way.
     */
    @Value("${opc.create.routes.url}")
    public String opcRouteCreationUrl;

    @Value("${opc.vehicle.planning.update.url}")
    public String opcVehiclePlanningUpdateUrl;

    @Value("${opc.change.placement.url}")
    public String opcChangePlacementUrl;

    @Value("${opc.schedule.plan.update.url}")
    public String opcSchedulePlanUpdationUrl;

    @Value("${opc.vehicle.planning.delete.url}")
    public String opcVehiclePlanningDeleteUrl;
}

/*
 * Declares one check: whether BTRF is allowed for a vehicle type, cargo dimensions, weight and
 * origin branch.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.common.enums.VehicleType;

public interface BtrfPlanningService {
    Boolean isBtrfAllowed(VehicleType vehicleType, Double length, Double breadth,
                          Double height, Double weight, Long fromBranchId);
}

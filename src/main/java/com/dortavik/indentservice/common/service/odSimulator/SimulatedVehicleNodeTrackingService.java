/*
 * Declares a service type with no methods, so it exposes no operations.
 */
package com.dortavik.indentservice.common.service.odSimulator;

public interface SimulatedVehicleNodeTrackingService {





}

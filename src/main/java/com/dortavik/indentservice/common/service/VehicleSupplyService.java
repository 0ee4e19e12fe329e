/*
 * Declares a single operation with no arguments and no result, run only for its side effects.
 */
package com.dortavik.indentservice.common.service;

public interface VehicleSupplyService {

	void updateVehicleSupply();
}

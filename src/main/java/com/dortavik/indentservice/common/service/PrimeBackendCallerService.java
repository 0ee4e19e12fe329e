/*
 * Contract for looking up the indent id tied to a vehicle planning id.
 */
package com.dortavik.indentservice.common.service;

public interface PrimeBackendCallerService {
  Long findIndentIdForVehiclePlanningId(Long vehiclePlanningId, String authToken);
}

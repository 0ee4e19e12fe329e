/*
 * Declares one query: the nearest time a vehicle type is available at a hub, given its cwh id.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.common.enums.VehicleType;

import org.joda.time.DateTime;

public interface StationaryVehiclesService {

  /**
   * Declares a bare Exception, so every caller must catch or rethrow it.
   */
  DateTime getNearestDateTimeForVehicleAvailabilityForHub(Integer cwhId, VehicleType vehicleType,
                                                          String createdBy) throws Exception;

}

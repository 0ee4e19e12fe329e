// Replacement for the maker's shared library class com.dortavik.common.service.VehiclePositionService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.VehiclePosition;

import java.util.Map;

public interface VehiclePositionService {

  Map<String, VehiclePosition> getAllVehiclesMap();
}

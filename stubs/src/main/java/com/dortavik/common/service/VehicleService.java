// Replacement for the maker's shared library class com.dortavik.common.service.VehicleService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.Vehicle;
import com.dortavik.common.model.VehicleData;

import java.util.List;

public interface VehicleService {

  List<Vehicle> getVehicles();

  VehicleData getCurrentData(String vehicleNumber);
}

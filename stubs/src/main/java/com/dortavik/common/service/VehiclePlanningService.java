// Replacement for the maker's shared library class com.dortavik.common.service.VehiclePlanningService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.VehiclePlanning;

import java.util.List;

public interface VehiclePlanningService {

  List<VehiclePlanning> getByStatus(String status);
}

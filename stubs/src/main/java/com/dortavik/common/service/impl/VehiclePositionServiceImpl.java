// Replacement for the maker's shared library class com.dortavik.common.service.impl.VehiclePositionServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.VehiclePosition;
import com.dortavik.common.repository.mysql.VehiclePositionRepository;
import com.dortavik.common.service.VehiclePositionService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VehiclePositionServiceImpl implements VehiclePositionService {

  @Autowired
  private VehiclePositionRepository vehiclePositionRepository;

  /** Vehicle number → its latest position (latest position time; on a tie the highest id). */
  @Override
  public Map<String, VehiclePosition> getAllVehiclesMap() {
    Map<String, VehiclePosition> vehicleNoToPosition = new HashMap<>();
    for (VehiclePosition position : vehiclePositionRepository.findLatestOfEachVehicle()) {
      vehicleNoToPosition.put(position.getVehicleNo(), position);
    }
    return vehicleNoToPosition;
  }
}

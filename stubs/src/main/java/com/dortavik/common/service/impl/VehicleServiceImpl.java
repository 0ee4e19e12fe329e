// Replacement for the maker's shared library class com.dortavik.common.service.impl.VehicleServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.Vehicle;
import com.dortavik.common.model.VehicleData;
import com.dortavik.common.model.VehiclePosition;
import com.dortavik.common.repository.mysql.VehicleMySQLRepository;
import com.dortavik.common.repository.mysql.VehiclePositionRepository;
import com.dortavik.common.service.VehicleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.geo.Point;
import org.springframework.stereotype.Service;

@Service
public class VehicleServiceImpl implements VehicleService {

  @Autowired
  private VehicleMySQLRepository vehicleMySQLRepository;

  @Autowired
  private VehiclePositionRepository vehiclePositionRepository;

  @Override
  public List<Vehicle> getVehicles() {
    return (List<Vehicle>) vehicleMySQLRepository.findAll();
  }

  /** The vehicle's latest known position (x = longitude, y = latitude), or null. */
  @Override
  public VehicleData getCurrentData(String vehicleNumber) {
    VehiclePosition position =
        vehiclePositionRepository.findFirstByVehicleNoOrderByPositionTimeDescIdDesc(vehicleNumber);
    if (position == null) {
      return null;
    }
    return new VehicleData(vehicleNumber, new Point(position.getLongitude(), position.getLatitude()));
  }
}

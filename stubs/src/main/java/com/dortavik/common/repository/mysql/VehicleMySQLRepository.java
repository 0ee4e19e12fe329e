// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.VehicleMySQLRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Vehicle;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface VehicleMySQLRepository extends CrudRepository<Vehicle, Integer> {

  List<Vehicle> findByUnderMaintenanceAndVehicleType(boolean underMaintenance,
      VehicleType vehicleType);
}

// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.VehicleAvailabilityRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.VehicleAvailability;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface VehicleAvailabilityRepository extends CrudRepository<VehicleAvailability, Integer> {

  List<VehicleAvailability> findByVehicleType(String vehicleType);
}

// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.VehiclePlanningMySQLRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.enums.ScheduledTripType;
import com.dortavik.common.model.VehiclePlanning;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface VehiclePlanningMySQLRepository extends CrudRepository<VehiclePlanning, BigInteger> {

  VehiclePlanning findById(BigInteger id);

  List<VehiclePlanning> findByIdIn(List<BigInteger> ids);

  List<VehiclePlanning> findByTripType(ScheduledTripType tripType);

  List<VehiclePlanning> findByStatus(String status);
}

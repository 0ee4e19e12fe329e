/*
 * JPA access to VehicleSupply rows of one vehicle type. It counts or lists a zone's rows whose
 * availability timestamp falls in a window or before a cutoff. It also lists rows across all zones
 * that are available before a cutoff or have any availability timestamp.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.model.VehicleSupply;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.jpa.repository.JpaRepository;

public interface VehicleSupplyRepository extends JpaRepository<VehicleSupply, Long> {

  /**
   * Between includes both ends but LessThan is strict, so a row available exactly at the cutoff
   * counts in a window ending there but not before it.
   */
  Long countByZoneIdAndAvailabilityTimestampBetweenAndVehicleType(Long zoneId, DateTime from,
      DateTime to, VehicleType vehicleType);

  Long countByZoneIdAndAvailabilityTimestampLessThanAndVehicleType(Long zoneId, DateTime before,
      VehicleType vehicleType);

  List<VehicleSupply> findByAvailabilityTimestampNotNullAndAvailabilityTimestampLessThanAndVehicleType(
      DateTime before, VehicleType vehicleType);

  List<VehicleSupply> findByAvailabilityTimestampNotNullAndVehicleType(VehicleType vehicleType);

  List<VehicleSupply> findByZoneIdAndAvailabilityTimestampBetweenAndVehicleType(Long zoneId,
      DateTime from, DateTime to, VehicleType vehicleType);

  List<VehicleSupply> findByZoneIdAndAvailabilityTimestampLessThanAndVehicleType(Long zoneId,
      DateTime before, VehicleType vehicleType);
}

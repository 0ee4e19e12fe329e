/*
 * Spring Data derives each query from its method name, matching CurrentDemand properties such as
 * demandTimestamp, the zone ids, vehicleType, demandLevel and businessType. Finders returning a
 * single CurrentDemand give null when nothing matches and make Spring Data throw when more than
 * one row does, so they rely on those keys picking one row. The List finders return an empty list
 * when nothing matches.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.model.CurrentDemand;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface CurrentDemandRepository extends CrudRepository<CurrentDemand, Long> {

  /**
   * Counts the rows for one exact timestamp, level and business type without loading them.
   */
  Long countByDemandTimestampAndDemandLevelAndBusinessType(DateTime demandTimestamp,
      DemandLevel demandLevel, BusinessType businessType);

  List<CurrentDemand> findByDemandTimestampAndDemandLevel(DateTime demandTimestamp,
      DemandLevel demandLevel);

  List<CurrentDemand> findByDemandTimestampAndDemandLevelAndBusinessType(
      DateTime demandTimestamp, DemandLevel demandLevel, BusinessType businessType);

  List<CurrentDemand> findByDemandTimestampAndOriginZoneIdAndDemandLevel(DateTime demandTimestamp,
      Long originZoneId, DemandLevel demandLevel);

  /**
   * Single-result lookup by timestamp, origin and destination zone, vehicle type and level; the
   * next method adds businessType as a sixth key.
   */
  CurrentDemand findByDemandTimestampAndOriginZoneIdAndDestinationZoneIdAndVehicleTypeAndDemandLevel(
      DateTime demandTimestamp, Long originZoneId, Long destinationZoneId,
      VehicleType vehicleType, DemandLevel demandLevel);

  CurrentDemand
  findByDemandTimestampAndOriginZoneIdAndDestinationZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
      DateTime demandTimestamp, Long originZoneId, Long destinationZoneId,
      VehicleType vehicleType, DemandLevel demandLevel, BusinessType businessType);

  List<CurrentDemand> findByDemandTimestampAndOriginZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
      DateTime demandTimestamp, Long originZoneId, VehicleType vehicleType,
      DemandLevel demandLevel, BusinessType businessType);

  /**
   * Between is inclusive at both ends, so rows stamped exactly at from or at to are included.
   */
  List<CurrentDemand> findByDemandTimestampBetweenAndDemandLevel(DateTime from, DateTime to,
      DemandLevel demandLevel);

  List<CurrentDemand>
  findByDemandTimestampBetweenAndOriginZoneIdAndVehicleTypeAndDemandLevelAndBusinessType(
      DateTime from, DateTime to, Long originZoneId, VehicleType vehicleType,
      DemandLevel demandLevel, BusinessType businessType);

  /**
   * Same inclusive range as above, narrowed to one vehicle type and level across all zones and
   * business types.
   */
  List<CurrentDemand> findByDemandTimestampBetweenAndVehicleTypeAndDemandLevel(DateTime from,
      DateTime to, VehicleType vehicleType, DemandLevel demandLevel);
}

// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.VehiclePositionRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.model.VehiclePosition;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface VehiclePositionRepository extends CrudRepository<VehiclePosition, Integer> {

  /** The latest position (by position time, then id) of the vehicle, or null. */
  VehiclePosition findFirstByVehicleNoOrderByPositionTimeDescIdDesc(String vehicleNo);

  /** For each vehicle, its rows at its latest position time, ordered by id. */
  @Query("select p from VehiclePosition p where p.positionTime = (select max(q.positionTime)"
      + " from VehiclePosition q where q.vehicleNo = p.vehicleNo) order by p.id")
  List<VehiclePosition> findLatestOfEachVehicle();
}

/*
 * JPA access to NoEntry rows, looked up three ways: by node id with node type, by region polygon
 * id, or by city code. Each way has one finder narrowed to a day of week and vehicle type and one
 * that returns all of its rows. Every finder keeps only rows whose isActive is true.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.NoEntry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NoEntryRepository extends JpaRepository<NoEntry, Long> {

  List<NoEntry> findByNodeIdAndNodeTypeAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(Long nodeId,
      NodeType nodeType, Integer dayOfWeek, VehicleType vehicleType);

  List<NoEntry> findByRegionPolygonIdAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(
      Long regionPolygonId, Integer dayOfWeek, VehicleType vehicleType);

  List<NoEntry> findByCityCodeAndDayOfWeekAndVehicleTypeAndIsActiveIsTrue(String cityCode,
      Integer dayOfWeek, VehicleType vehicleType);

  List<NoEntry> findByRegionPolygonIdAndIsActiveIsTrue(Long regionPolygonId);

  List<NoEntry> findByNodeIdAndNodeTypeAndIsActiveIsTrue(Long nodeId, NodeType nodeType);

  List<NoEntry> findByCityCodeAndIsActiveIsTrue(String cityCode);
}

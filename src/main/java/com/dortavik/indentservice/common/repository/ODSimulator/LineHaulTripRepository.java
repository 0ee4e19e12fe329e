/*
 * Spring Data JPA derives each query from its method name, selecting LineHaulTrip rows by vehicle
 * type, client code and membership in a list of route ids.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.model.odSimulator.LineHaulTrip;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LineHaulTripRepository extends JpaRepository<LineHaulTrip, Long> {

  List<LineHaulTrip> findByVehicleTypeAndClientCodeAndActualRouteIdIn(VehicleType vehicleType,
      String clientCode, List<Long> actualRouteIds);

  /**
   * Same filter, but the ids are matched against the client route id instead of the actual route
   * id.
   */
  List<LineHaulTrip> findByVehicleTypeAndClientCodeAndClientRouteIdIn(VehicleType vehicleType,
      String clientCode, List<Long> clientRouteIds);

}

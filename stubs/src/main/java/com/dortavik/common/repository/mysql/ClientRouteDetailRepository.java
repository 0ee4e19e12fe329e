// Replacement for the maker's shared library class com.dortavik.common.repository.mysql.ClientRouteDetailRepository (not available).
package com.dortavik.common.repository.mysql;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientRouteDetail;

import org.springframework.data.repository.CrudRepository;

public interface ClientRouteDetailRepository extends CrudRepository<ClientRouteDetail, Integer> {

  ClientRouteDetail findFirstByClientIdAndClientRouteIdAndClientTripTypeAndVehicleTypeOrderByIdDesc(
      Integer clientId, Integer clientRouteId, ClientTripType clientTripType,
      VehicleType vehicleType);
}

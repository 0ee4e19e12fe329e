// Replacement for the maker's shared library class com.dortavik.common.service.ClientRouteDetailService (not available).
package com.dortavik.common.service;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientRouteDetail;

public interface ClientRouteDetailService {

  ClientRouteDetail getClientRouteDetails(Integer clientId, Integer clientRouteId,
      ClientTripType clientTripType, VehicleType vehicleType);
}

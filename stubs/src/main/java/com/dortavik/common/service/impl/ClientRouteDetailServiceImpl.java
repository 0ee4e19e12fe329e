// Replacement for the maker's shared library class com.dortavik.common.service.impl.ClientRouteDetailServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientRouteDetail;
import com.dortavik.common.repository.mysql.ClientRouteDetailRepository;
import com.dortavik.common.service.ClientRouteDetailService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientRouteDetailServiceImpl implements ClientRouteDetailService {

  @Autowired
  private ClientRouteDetailRepository clientRouteDetailRepository;

  @Override
  public ClientRouteDetail getClientRouteDetails(Integer clientId, Integer clientRouteId,
      ClientTripType clientTripType, VehicleType vehicleType) {
    return clientRouteDetailRepository
        .findFirstByClientIdAndClientRouteIdAndClientTripTypeAndVehicleTypeOrderByIdDesc(clientId,
            clientRouteId, clientTripType, vehicleType);
  }
}

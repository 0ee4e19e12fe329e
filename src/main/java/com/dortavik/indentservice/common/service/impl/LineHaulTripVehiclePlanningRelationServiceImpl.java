/*
 * Spring service that answers LineHaulTripVehiclePlanningRelationService lookups by delegating to
 * the injected repository's derived query, adding no checks of its own.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.LineHaulTripVehiclePlanningRelation;
import com.dortavik.indentservice.common.repository.LineHaulTripVehiclePlanningRelationRepository;
import com.dortavik.indentservice.common.service.LineHaulTripVehiclePlanningRelationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LineHaulTripVehiclePlanningRelationServiceImpl
    implements LineHaulTripVehiclePlanningRelationService {

  @Autowired
  private LineHaulTripVehiclePlanningRelationRepository
          lineHaulTripVehiclePlanningRelationRepository;

  @Override
  public LineHaulTripVehiclePlanningRelation findByVehiclePlanningId(Long vehiclePlanningId) {
    // An unmatched id gives null, and several rows sharing one vehiclePlanningId raise an
    // exception rather than one being picked.
    return lineHaulTripVehiclePlanningRelationRepository
        .findByVehiclePlanningId(vehiclePlanningId);
  }
}

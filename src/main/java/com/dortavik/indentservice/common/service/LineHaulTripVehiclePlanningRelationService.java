/*
 * Contract for finding the LineHaulTripVehiclePlanningRelation tied to a given vehicle planning
 * id.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.model.LineHaulTripVehiclePlanningRelation;

public interface LineHaulTripVehiclePlanningRelationService {

  LineHaulTripVehiclePlanningRelation findByVehiclePlanningId(Long vehiclePlanningId);




}

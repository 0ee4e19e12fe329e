/*
 * Spring Data repository for LineHaulTripVehiclePlanningRelation rows, adding a lookup derived
 * from its method name.
 */
package com.dortavik.indentservice.common.repository;

import com.dortavik.indentservice.common.model.LineHaulTripVehiclePlanningRelation;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LineHaulTripVehiclePlanningRelationRepository
    extends JpaRepository<LineHaulTripVehiclePlanningRelation, Long> {

  /**
   * Returns null when no row matches; more than one match throws instead.
   */
  LineHaulTripVehiclePlanningRelation findByVehiclePlanningId(Long vehiclePlanningId);
}

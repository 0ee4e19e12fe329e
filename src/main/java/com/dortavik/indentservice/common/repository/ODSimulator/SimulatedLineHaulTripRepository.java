/*
 * Spring Data JPA lookup of active simulated line-haul trips for one indent at one placement time.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.jpa.repository.JpaRepository;

public interface SimulatedLineHaulTripRepository extends JpaRepository<SimulatedLineHaulTrip, Long> {

  /**
   * Placement timestamp must match exactly.
   */
  List<SimulatedLineHaulTrip> findByIndentIdAndPlacementTimestampAndIsActiveIsTrue(Long indentId,
      DateTime placementTimestamp);

}

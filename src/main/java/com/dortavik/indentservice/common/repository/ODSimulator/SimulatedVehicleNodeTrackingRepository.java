/*
 * Spring Data JPA derives these queries from method names to read and remove
 * SimulatedVehicleNodeTracking rows per journey, mostly limited to active rows.
 */
package com.dortavik.indentservice.common.repository.ODSimulator;

import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedVehicleNodeTracking;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SimulatedVehicleNodeTrackingRepository extends
    JpaRepository<SimulatedVehicleNodeTracking, Long> {

  /**
   * Returns only active stops after the given stop sequence, in ascending sequence order.
   */
  List<SimulatedVehicleNodeTracking> findByJourneyIdAndStopSequenceGreaterThanAndIsActiveTrueOrderByStopSequence(
      Long journeyId, Integer stopSequence);


  List<SimulatedVehicleNodeTracking> findByJourneyIdAndIsActiveTrue(Long journeyId);

  /**
   * With no OrderBy, which row Top picks among several matches is not fixed, and no match yields
   * null.
   */
  SimulatedVehicleNodeTracking findTopByJourneyIdAndNodeIdAndNodeTypeAndIsActiveTrue(Long journeyId,
      Long nodeId, NodeType nodeType);

  /**
   * Returns the active row of the given node type with the lowest stop sequence.
   */
  SimulatedVehicleNodeTracking findTopByJourneyIdAndNodeTypeAndIsActiveTrueOrderByStopSequence(
      Long journeyId, NodeType nodeType);

  /**
   * A derived delete loads the matching rows, removes each one, and returns them.
   */
  List<SimulatedVehicleNodeTracking> deleteByJourneyId(Long journeyId);

  List<SimulatedVehicleNodeTracking> findByJourneyIdInAndIsActiveIsTrue(List<Long> journeyIds);



}

/*
 * Maps a link row pairing a vehicle planning id with a line-haul trip id under a generated id.
 */
package com.dortavik.indentservice.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "line_haul_trip_vehicle_planning_relation")
@ToString
@Getter
@Setter
public class LineHaulTripVehiclePlanningRelation {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * Stored as Long here, while IndentTrip holds vehiclePlanningId as BigInteger.
   */
  @Column(name = "vehicle_planning_id")
  private Long vehiclePlanningId;

  @Column(name = "line_haul_trip_id")
  private Long lineHaulTripId;
}

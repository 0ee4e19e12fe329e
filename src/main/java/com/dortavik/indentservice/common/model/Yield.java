/*
 * Maps zone_to_zone_yield rows to a JPA entity: a yield per km for one origin zone, destination
 * zone and vehicle type. Lombok supplies the accessors, builder and constructors.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.common.enums.VehicleType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@Entity
@Table(name = "zone_to_zone_yield")
@AllArgsConstructor
@NoArgsConstructor
public class Yield {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "origin_zone_id")
  private Long originZoneId;

  /**
   * Origin and destination are separate columns, so swapping them gives a different route with its
   * own row.
   */
  @Column(name = "destination_zone_id")
  private Long destinationZoneId;

  /**
   * Double wrapper, so a NULL column reads back as null rather than zero.
   */
  @Column(name = "yield_per_km")
  private Double yieldPerKm;

  @Enumerated(EnumType.STRING)
  @Column(name = "vehicle_type")
  private VehicleType vehicleType;
}

/*
 * Maps the demand table: each row gives a Double demand for one client, vehicle type, business
 * type and day of week between an origin and a destination. The origin and destination appear both
 * as zone ids and as hub ids. demandLevel, ZONE or PITSTOP, marks the granularity of the row.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.DemandLevel;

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
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "demand")
public class Demand {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "client")
  private String client;

  @Column(name = "origin_zone_id")
  private Long originZoneId;

  @Column(name = "destination_zone_id")
  private Long destinationZoneId;

  @Column(name = "origin_hub_id")
  private Long originHubId;

  @Column(name = "destination_hub_id")
  private Long destinationHubId;

  /**
   * The three enum columns here store constant names, so renaming a constant breaks reading
   * existing rows.
   */
  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  private VehicleType vehicleType;

  /**
   * A Long here, unlike the Integer dayOfWeek in the no-entry DTOs.
   */
  @Column(name = "day_of_week")
  private Long dayOfWeek;

  @Column(name = "demand")
  private Double demand;

  @Column(name = "demand_level")
  @Enumerated(EnumType.STRING)
  private DemandLevel demandLevel;

  @Column(name = "business_type")
  @Enumerated(EnumType.STRING)
  private BusinessType businessType;
}

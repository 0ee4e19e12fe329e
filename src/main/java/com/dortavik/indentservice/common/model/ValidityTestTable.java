/*
 * JPA entity mapping each row of validity_test_table to one object, which holds a trip's validity
 * flag and status, its demand counts, origin, destination and vehicle-supply nodes and zones,
 * several timestamps, and duration and distance figures. Hibernate reads and writes every field
 * through its column, and Lombok generates the accessors, builder and constructors. Columns from
 * the shared parent class are not declared here.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.pojo.AbstractCreateUpdateEntity;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.ValidityStatusType;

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

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(name="validity_test_table")
public class ValidityTestTable extends AbstractCreateUpdateEntity {
 
  /**
   * With IDENTITY the database assigns the key during the insert, so the id is null on a freshly
   * built object until Hibernate persists it.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "indent_trip_id")
  private Long indentTripId;

  /**
   * Boolean and Long wrappers are used throughout, so a NULL column reads back as null rather than
   * false or zero.
   */
  @Column(name = "valid")
  private Boolean valid;

  @Column(name = "demand_fulfilled")
  private Long demandFulfilled;

  @Column(name = "scheduled_demand_fulfilled")
  private Long scheduledDemandFulfilled;

  @Column(name = "max_demand")
  private Double maxDemand;

  /**
   * Enums are stored by constant name, not ordinal. Reordering constants keeps existing rows
   * readable, but renaming one leaves old rows that can no longer be mapped.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "status")
  private ValidityStatusType status;

  @Column(name = "client")
  private String client;

  @Column(name = "vehicle_number")
  private String vehicleNumber;

  @Enumerated(EnumType.STRING)
  @Column(name = "vehicle_type")
  private VehicleType vehicleType;

  @Column(name = "origin_zone_id")
  private Long originZoneId;

  @Column(name = "destination_zone_id")
  private Long destinationZoneId;

  /**
   * Each Joda DateTime field goes through the named Hibernate user type instead of a standard
   * mapping, so every new DateTime column needs the same annotation.
   */
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  @Column(name = "available_day")
  private DateTime availableDay;

  @Column(name = "destination_demand")
  private Long destinationDemand;

  /**
   * The Java name differs from the column name; JPQL queries must use destinationExcessForecast,
   * and native SQL must use demand_excess_forecast.
   */
  @Column(name = "demand_excess_forecast")
  private Long destinationExcessForecast;

  @Column(name = "accumulation_check")
  private Boolean accumulationCheck;

  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  @Column(name = "demand_timestamp")
  private DateTime demandTimestamp;

  @Column(name = "origin_node_type")
  @Enumerated(EnumType.STRING)
  private NodeType originNodeType;

  @Column(name = "destination_node_type")
  @Enumerated(EnumType.STRING)
  private NodeType destinationNodeType;

  @Column(name = "origin_node_id")
  private Long originNodeId;

  @Column(name = "destination_node_id")
  private Long destinationNodeId;

  @Column(name = "schedule_plan_id")
  private Long schedulePlanId;

  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  @Column(name = "available_day_uncapped")
  private DateTime availableDayUncapped;

  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  @Column(name = "vehicle_supply_available_time")
  private DateTime vehicleSupplyAvailableTime;

  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  @Column(name = "vehicle_supply_initial_start_time")
  private DateTime vehicleSupplyInitialStartTime;

  @Column(name = "vehicle_supply_node_type")
  @Enumerated(EnumType.STRING)
  private NodeType vehicleSupplyNodeType;

  @Column(name = "vehicle_supply_node_id")
  private Long vehicleSupplyNodeId;

  @Column(name = "vehicle_supply_zone_id")
  private Long vehicleSupplyZoneId;

  @Column(name = "request_type")
  @Enumerated(EnumType.STRING)
  private RequestType requestType;

  @Column(name = "dry_run_millis")
  private Long dryRunMillis;

  @Column(name = "loading_millis")
  private Long loadingMillis;

  @Column(name = "trip_millis")
  private Long tripMillis;

  @Column(name = "unloading_millis")
  private Long unloadingMillis;

  @Column(name = "dry_run_meters")
  private Long dryRunMeters;

  @Column(name = "trip_meters")
  private Long tripMeters;

  /**
   * Like the other enums, this is stored by constant name.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "business_type")
  private BusinessType businessType;

  @Column(name = "user")
  private String user;

  @Column(name = "recommended_vehicle")
  private String recommendedVehicle;

 
}

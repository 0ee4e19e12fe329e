/*
 * Maps one row of the indent_trips_manual_audit table to a JPA entity whose columns are plain
 * fields, with Lombok generating getters, setters, both constructors, toString and a builder. Enum
 * columns are stored by constant name and Joda DateTime columns go through Hibernate user types,
 * so callers read and write the fields directly with no conversion logic here.
 */
package com.dortavik.indentservice.common.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.joda.ser.DateTimeSerializer;
import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.IndentType;
import com.dortavik.indentservice.common.enums.PODType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.Status;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * JPA instantiates the entity through the no-argument constructor, while the builder needs the
 * all-arguments one; removing either breaks loading rows or building instances.
 */
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "indent_trips_manual_audit")
@Getter
@Setter
@ToString
@Builder
public class IndentTripManualAudit {

  /**
   * The database assigns the id on insert, so it stays null on a new or built instance until it is
   * persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "indent_trip_id")
  BigInteger indentTripId;

  /**
   * Wrapper types throughout let a SQL NULL load as null, and any field left unset on the builder
   * is written as NULL.
   */
  @Column(name = "client_id")
  Integer clientId;

  @Column(name = "client")
  String client;

  /**
   * Stored as the constant's name, as with every enum column here, so renaming a constant makes
   * existing rows fail to load, while reordering constants is harmless.
   */
  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  VehicleType vehicleType;

  /**
   * Persisted through the Jadira Joda type and written to JSON with the Joda serializer;
   * dispatchTime and raisedAt use the same mapping.
   */
  @Column(name = "placement_time")
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @Temporal(TemporalType.TIMESTAMP)
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime placementTime;

  @Column(name = "dispatch_time")
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @Temporal(TemporalType.TIMESTAMP)
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime dispatchTime;

  @Column(name = "tat")
  Integer tat;

  @Column(name = "start_point")
  Integer startPoint;

  @Column(name = "end_point")
  Integer endPoint;

  /**
   * The field name differs from the column, so JPQL queries must use instructions and native SQL
   * must use other_instructions.
   */
  @Column(name = "other_instructions")
  String instructions;

  @Column(name = "client_trip_type")
  @Enumerated(EnumType.STRING)
  ClientTripType clientTripType;

  @Column(name = "status")
  @Enumerated(EnumType.STRING)
  Status status;

  @Column(name = "indent_type")
  @Enumerated(EnumType.STRING)
  IndentType indentType;

  @Column(name = "request_type")
  @Enumerated(EnumType.STRING)
  RequestType requestType;

  @Column(name = "number_of_days_to_continue")
  Integer numberOfDaysToContinue;

  @Column(name = "raised_by")
  String raisedBy;

  @Column(name = "raised_at")
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @Temporal(TemporalType.TIMESTAMP)
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime raisedAt;

  @Column(name = "vehicle_planning_id")
  BigInteger vehiclePlanningId;

  @Column(name = "remarks")
  String remarks;

  @Column(name = "commodity")
  Integer commodity;

  @Column(name = "comments")
  String comments;

  @Column(name = "route_id")
  Integer routeId;

  @Column(name = "client_route_id")
  Integer clientRouteId;

  @Column(name = "detention_hours")
  private Long detentionHours;

  @Column(name = "cdm_name")
  private String cdmName;

  @Column(name = "mkt_desk_exe_name")
  private String marketDeskExecutiveName;

  @Column(name = "ops_rep_name")
  private String opsRepName;

  @Column(name = "pod_type")
  @Enumerated(EnumType.STRING)
  private PODType podType;

  @Column(name = "loading_charges")
  private Double loadingCharges;

  @Column(name = "unloading_charges")
  private Double unloadingCharges;

  /**
   * Unlike the other timestamps, this one is mapped by a project-specific user type and has no
   * JSON serializer override.
   */
  @Column(name = "last_updated_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime lastUpdatedTimestamp;

  @Column(name = "last_updated_by")
  private String lastUpdatedBy;

}

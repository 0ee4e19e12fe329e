/*
 * JPA entity for indent_request rows describing a requested trip: client, trip and vehicle type,
 * start, end and touch points, route, commodity and key timestamps. It is also read and written as
 * JSON by Jackson, which ignores unknown incoming properties and writes the Joda timestamps with
 * DateTimeSerializer. The start and end warehouses are loaded eagerly through the same id columns
 * that hold startPointId and endPointId. Touch points, matched routes and routeId are transient
 * fields that are filled outside persistence.
 */
package com.dortavik.indentservice.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.joda.ser.DateTimeSerializer;
import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientWareHouse;

import java.math.BigInteger;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "indent_request")
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
public class IndentRequest {

  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  Long id;

  @Column(name = "client_code")
  String clientCode;

  @Column(name = "client_id")
  Integer clientId;

  @Column(name = "client_trip_type")
  @Enumerated(EnumType.STRING)
  ClientTripType clientTripType;

  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  VehicleType vehicleType;

  /**
   * Each timestamp field here uses the same pairing: the Jadira Joda user type for the column and
   * DateTimeSerializer for JSON output.
   */
  @Column(name = "placement_timestamp")
  @Temporal(TemporalType.TIMESTAMP)
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime placementTimestamp;

  @Column(name = "dispatch_timestamp")
  @Temporal(TemporalType.TIMESTAMP)
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime dispatchTimestamp;

  @Column(name = "return_placement_timestamp")
  @Temporal(TemporalType.TIMESTAMP)
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime returnPlacementTimestamp;

  @Column(name = "start_point_id")
  Integer startPointId;

  @Column(name = "end_point_id")
  Integer endPointId;

  /**
   * Touch point ids are kept as one string; the touchPoints list below is transient and is not
   * built from this column by the mapping.
   */
  @Column(name = "touch_point_ids")
  String touchPointIds;

  @Column(name = "client_route_id")
  Integer clientRouteId;

  @Column(name = "indent_trip_id")
  BigInteger indentTripId;

  @Column(name = "commodity")
  Integer commodity;

  @Column(name = "instructions")
  String instructions;

  @Column(name = "updated_by")
  String updatedBy;

  @Column(name = "updated_timestamp")
  @Temporal(TemporalType.TIMESTAMP)
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  @JsonSerialize(using = DateTimeSerializer.class)
  DateTime updatedTimestamp;

  @Column(name = "status")
  String status;

  @Column(name = "is_active")
  Boolean isActive;

  /**
   * Shares start_point_id with startPointId but is read-only (insertable and updatable false), so
   * set startPointId, not this object, to change the start point; the warehouse is fetched eagerly
   * with each request.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "start_point_id", referencedColumnName = "id", insertable = false, updatable =
      false)
  private ClientWareHouse startCWH;

  /**
   * Same read-only eager join on end_point_id; writes go through endPointId.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "end_point_id", referencedColumnName = "id", insertable = false, updatable =
      false)
  private ClientWareHouse endCWH;

  /**
   * Transient fields are never stored and come back null when the entity is reloaded.
   */
  @Transient
  private List<ClientWareHouse> touchPoints;

  @Transient
  private List<ClientRoute> matchedClientRoutes;

  @Transient
  private Integer routeId;

}

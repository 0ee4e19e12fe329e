/*
 * Persistent record of a line-haul trip that stores its plain foreign-key values and timestamps,
 * and also exposes read-only associations resolved from those same keys. Writes go through the
 * scalar id and code fields. The client, clientRoute, actualRoute and indent associations reuse
 * those columns with insertable and updatable set to false, so they only reflect what the scalar
 * fields hold. Equality and hash code use id alone.
 */
package com.dortavik.indentservice.common.model.odSimulator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Client;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.Route;
import com.dortavik.indentservice.common.enums.TripStatus;
import com.dortavik.indentservice.common.hibernate.AbstractEntity;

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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "line_haul_trip")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class LineHaulTrip extends AbstractEntity {

  /**
   * Fixed explicitly so that serialized instances stay compatible after fields are added or
   * removed.
   */
  private static final long serialVersionUID = 2988243687777035575L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "trip_code")
  private String tripCode;

  /**
   * This is the writable column behind the client association, so changing the client means
   * setting this code.
   */
  @Column(name = "client_code")
  private String clientCode;

  @Column(name = "placement_location")
  private String placementLocation;

  @Column(name = "destination_location")
  private String destinationLocation;

  /**
   * Setting this id is what changes the trip's client route; the clientRoute field only mirrors it
   * after a load.
   */
  @Column(name = "client_route_id")
  private Long clientRouteId;

  @Column(name = "actual_route_id")
  private Long actualRouteId;

  @Column(name = "indent_id")
  private Long indentId;

  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  private VehicleType vehicleType;

  @Column(name = "turn_around_time")
  private Double turnAroundTime;

  /**
   * Each DateTime column in this entity is converted through the JodaDateTimeAsMillis user type
   * instead of a native timestamp mapping.
   */
  @Column(name = "placement_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime placementTimestamp;

  @Column(name = "dispatch_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime dispatchTimestamp;

  @Column(name = "planned_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime plannedTimestamp;

  @Column(name = "placement_assurance_dispatch_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime placementAssuranceDispatchTimestamp;

  @Column(name = "placed_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime placedTimestamp;

  @Column(name = "departure_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime departureTimestamp;

  @Column(name = "arrival_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime arrivalTimestamp;

  @Column(name = "unloaded_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime unloadedTimestamp;

  @Column(name = "closed_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime closedTimestamp;

  @Column(name = "vehicle_number")
  private String vehicleNumber;

  @Column(name = "commodity_id")
  private Long commodityId;

  @Column(name = "trip_status")
  @Enumerated(EnumType.STRING)
  private TripStatus tripStatus;

  /**
   * Joined on Client.code rather than its id. It is loaded lazily, and JsonIgnore keeps it and the
   * three associations below out of JSON output.
   */
  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "client_code", referencedColumnName = "code", insertable = false, updatable = false)
  private Client client;

  /**
   * Eager fetching loads the route row together with every trip read.
   */
  @JsonIgnore
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "client_route_id", referencedColumnName = "id", insertable = false, updatable = false)
  private ClientRoute clientRoute;

  /**
   * Mirrors actualRouteId; assigning a Route here does not change the stored column.
   */
  @JsonIgnore
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "actual_route_id", referencedColumnName = "id", insertable = false, updatable = false)
  private Route actualRoute;

  /**
   * Read-only view of indentId, fetched eagerly alongside the trip.
   */
  @JsonIgnore
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "indent_id", referencedColumnName = "id", insertable = false, updatable = false)
  private Indent indent;
}

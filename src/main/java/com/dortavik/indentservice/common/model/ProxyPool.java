/*
 * JPA entity for the indent_trips_proxy_pool table, recording for each indent trip its vehicle
 * type, origin zone, placement time and fulfilled flag. Lombok supplies the accessors, builder,
 * constructors and toString.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.common.enums.VehicleType;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
@Table(name = "indent_trips_proxy_pool")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
public class ProxyPool {

  /**
   * The key has no generator, so the caller must set the trip id before persisting, and each trip
   * id can have only one row.
   */
  @Id
  @Column(name = "indent_trip_id")
  private BigInteger indentTripId;

  @Enumerated(EnumType.STRING)
  @Column(name = "vehicle_type")
  private VehicleType vehicleType;

  @Column(name = "origin_zone_id")
  private Long originZoneId;

  /**
   * Stored through the custom Hibernate user type named here rather than a standard temporal
   * mapping.
   */
  @Column(name = "placement_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime placementTimestamp;

  @Column(name = "fulfilled")
  private Boolean fulfilled;

}

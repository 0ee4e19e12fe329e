/*
 * JPA entity for one row of the od_simulator_demand table, holding a demand quantity for a lane,
 * vehicle type and client at a given time. Lane, route, client route and run are kept as raw ids
 * with no mapped associations, so queries must join on them explicitly.
 */
package com.dortavik.indentservice.common.model.odSimulator;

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

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "od_simulator_demand")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ODSimulatorDemand {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "lane_id")
  private Long laneId;

  @Column(name = "demand")
  private Double demand;

  /**
   * Converted through the JodaDateTimeAsMillis user type like the other timestamp columns in this
   * package.
   */
  @Column(name = "demand_timestamp")
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  private DateTime demandTimestamp;

  @Enumerated(EnumType.STRING)
  @Column(name = "vehicle_type")
  private VehicleType vehicleType;

  @Column(name = "client_code")
  private String clientCode;

  @Column(name = "placement_millis")
  private Long placementMillis;

  @Column(name = "route_id")
  private Long routeId;

  @Column(name = "client_route_id")
  private Long clientRouteId;

  /**
   * Groups demand rows that belong to the same run.
   */
  @Column(name = "run_id")
  private Long runId;

}

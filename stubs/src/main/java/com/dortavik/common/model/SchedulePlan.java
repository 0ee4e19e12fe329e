// Replacement for the maker's shared library class com.dortavik.common.model.SchedulePlan (not available).
package com.dortavik.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;

import java.sql.Time;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A planned daily trip of a client; {@code vehicleType} holds the size code ("22", "24", "32", "32SA"). */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "schedule_plan")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SchedulePlan {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  /** Client code. */
  @Column(name = "client")
  private String client;

  @Column(name = "route_id")
  private Integer routeId;

  @Column(name = "client_route_id")
  private Integer clientRouteId;

  @Column(name = "placement_time")
  private Time placementTime;

  @Column(name = "standared_time_of_depature")
  private Time standaredTimeOfDepature;

  @Column(name = "turn_around_time")
  private Integer turnAroundTime;

  @Column(name = "vehicle_type")
  private String vehicleType;

  @Column(name = "act_vehicle_type")
  @Enumerated(EnumType.STRING)
  private VehicleType actVehicleType;

  @Column(name = "client_trip_type")
  @Enumerated(EnumType.STRING)
  private ClientTripType clientTripType;

  @Column(name = "start_point_id")
  private Integer startPointId;

  @Column(name = "end_point_id")
  private Integer endPointId;

  @Column(name = "is_active")
  private Boolean isActive;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "start_point_id", referencedColumnName = "id", insertable = false,
      updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
  private ClientWareHouse startCWH;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "end_point_id", referencedColumnName = "id", insertable = false,
      updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
  private ClientWareHouse endCWH;
}

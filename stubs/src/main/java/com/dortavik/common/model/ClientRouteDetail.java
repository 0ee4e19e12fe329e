// Replacement for the maker's shared library class com.dortavik.common.model.ClientRouteDetail (not available).
package com.dortavik.common.model;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/** Per client route, trip type and vehicle type details; {@code tat} is in hours. */
@Getter
@Entity
@Table(name = "client_route_detail")
public class ClientRouteDetail {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "client_id")
  private Integer clientId;

  @Column(name = "client_route_id")
  private Integer clientRouteId;

  @Column(name = "client_trip_type")
  @Enumerated(EnumType.STRING)
  private ClientTripType clientTripType;

  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  private VehicleType vehicleType;

  @Column(name = "tat")
  private Double tat;
}

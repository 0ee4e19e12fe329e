// Replacement for the maker's shared library class com.dortavik.common.model.VehiclePosition (not available).
package com.dortavik.common.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;

@Getter
@Entity
@Table(name = "vehicle_position")
public class VehiclePosition {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "vehicle_no")
  private String vehicleNo;

  @Column(name = "latitude")
  private Double latitude;

  @Column(name = "longitude")
  private Double longitude;

  @Column(name = "position_time")
  @Temporal(TemporalType.TIMESTAMP)
  private Date positionTime;

  @Column(name = "eta")
  @Temporal(TemporalType.TIMESTAMP)
  private Date eta;
}

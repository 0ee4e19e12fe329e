// Replacement for the maker's shared library class com.dortavik.common.model.VehicleAvailability (not available).
package com.dortavik.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

@Getter
@Entity
@Table(name = "vehicle_availability")
public class VehicleAvailability {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "vehicle_no")
  private String vehicleNo;

  @Column(name = "available_at")
  private String availableAt;

  @Column(name = "vehicle_type")
  private String vehicleType;
}

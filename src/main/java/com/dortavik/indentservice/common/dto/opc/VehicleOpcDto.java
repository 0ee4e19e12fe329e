/*
 * Mutable vehicle data carrier whose Lombok annotations generate getters, setters, toString, both
 * constructors and a builder, so it can be built fluently or created empty and filled field by
 * field.
 */
package com.dortavik.indentservice.common.dto.opc;

import com.dortavik.common.enums.FuelSensorStatus;
import com.dortavik.common.enums.VehicleType;

import java.sql.Timestamp;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
@ToString
@NoArgsConstructor
@Setter
@Getter
@Builder
public class VehicleOpcDto {

  private String vehicleNo;

  private String model;

  private Boolean isActive;

  private String owner;

  private String type;

  private String createdBy;

  private String updatedBy;

  /**
   * Primitive, so an unset value reads as false, whereas the Boolean fields stay null when nothing
   * is supplied.
   */
  private boolean underMaintenance;

  private String client;

  private Boolean isUPRegistered;

  private String route;

  private Integer kmsTravelledAfterLastService;

  private String businessOwner;

  private Date lastServicedDate;

  private String vehicleMaintenanceReason;

  private String state;

  private Double mileage;

  private Integer businessOwnerId;

  private VehicleType vehicleType;

  private FuelSensorStatus fuelSensorStatus;

  private String chassisNumber;

  private String engineNumber;

  /**
   * A java.sql.Timestamp rather than a plain Date, so it can also carry nanoseconds.
   */
  private Timestamp lastUpdatedOn;

  private Boolean container;

  private boolean documentBlocked;

  private Integer weightInKg;

  private Long subSiloId;
}

/*
 * Maps one row of the finance schema's client route billing table: a base rate for a client route,
 * vehicle type and trip type, with approval and active flags. Lombok generates the accessors,
 * builder and constructors.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.ApprovalStatus;

import java.math.BigDecimal;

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

@Entity
@Table(name = "`dortavik_finance`.`client_route_billing_detail`")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ClientRouteBillingDetail {

  /**
   * Null until saved; the database assigns it on insert through an identity column.
   */
  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "client_id")
  private Integer clientId;

  @Column(name = "client_route_id")
  private Integer clientRouteId;

  /**
   * Enums are stored as constant names, so renaming a constant leaves existing rows unreadable.
   */
  @Column(name = "vehicle_type")
  @Enumerated(EnumType.STRING)
  private VehicleType vehicleType;

  @Column(name = "trip_type")
  @Enumerated(EnumType.STRING)
  private ClientTripType tripType;

  @Column(name = "approval_status")
  @Enumerated(EnumType.STRING)
  private ApprovalStatus approvalStatus;

  @Column(name = "base_rate")
  private BigDecimal baseRate;

  /**
   * Boxed flags may be null in the table; the repository lookup matches only rows where this is
   * true.
   */
  @Column(name = "is_active")
  private Boolean isActive;

  @Column(name = "is_deleted")
  private Boolean isDeleted;
}

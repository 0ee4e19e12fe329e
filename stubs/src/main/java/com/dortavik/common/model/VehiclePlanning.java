// Replacement for the maker's shared library class com.dortavik.common.model.VehiclePlanning (not available).
package com.dortavik.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dortavik.common.enums.ScheduledTripType;

import java.math.BigInteger;
import java.sql.Time;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A planned trip of a vehicle. Every field is an object type with a getter and a setter: sparse
 * copies (only the changed fields set) are sent as JSON and merged field by field.
 * {@code vehicleType} holds the size code ("22", "24", "32", "32SA"); delays are in minutes,
 * {@code tat} in hours.
 */
@Getter
@Setter
@ToString(exclude = {"vehicleRoute", "vehicle", "schedulePlan", "commodity"})
@NoArgsConstructor
@Entity
@Table(name = "vehicle_planning")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class VehiclePlanning {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", columnDefinition = "bigint")
  private BigInteger id;

  @Column(name = "trip_code")
  private String tripCode;

  @Column(name = "client_code")
  private String clientCode;

  @Column(name = "trip_type")
  @Enumerated(EnumType.STRING)
  private ScheduledTripType tripType;

  @Column(name = "status")
  private String status;

  @Column(name = "is_active")
  private Boolean isActive;

  @Column(name = "vehicle_no")
  private String vehicleNo;

  @Column(name = "vehicle_type")
  private String vehicleType;

  @Column(name = "route_id")
  private Integer routeId;

  @Column(name = "client_route_id")
  private Integer clientRouteId;

  @Column(name = "client_route_label")
  private String clientRouteLabel;

  @Column(name = "schedule_plan_id")
  private Integer schedulePlanId;

  @Column(name = "commodity_id")
  private Integer commodityId;

  @Column(name = "placement_date")
  @Temporal(TemporalType.DATE)
  private Date placementDate;

  @Column(name = "placement_time")
  private Time placementTime;

  @Column(name = "dispatch_time")
  private Time dispatchTime;

  @Column(name = "actual_start_time")
  @Temporal(TemporalType.TIMESTAMP)
  private Date actualStartTime;

  @Column(name = "tat")
  private Integer tat;

  @Column(name = "delay")
  private Integer delay;

  @Column(name = "cwh_waiting_time")
  private Integer cwhWaitingTime;

  @Column(name = "trip_verified")
  private Boolean tripVerified;

  @Column(name = "updated_by")
  private String updatedBy;

  @Column(name = "updated_time")
  @Temporal(TemporalType.TIMESTAMP)
  private Date updatedTime;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "route_id", referencedColumnName = "id", insertable = false,
      updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
  private Route vehicleRoute;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "vehicle_no", referencedColumnName = "vehicle_number", insertable = false,
      updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
  private Vehicle vehicle;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "schedule_plan_id", referencedColumnName = "id", insertable = false,
      updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
  private SchedulePlan schedulePlan;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "commodity_id", referencedColumnName = "id", insertable = false,
      updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
  private Commodity commodity;
}

/*
 * Maps each row of validity_test_table_2 to a JPA entity whose Lombok annotations supply the
 * accessors, builder and both constructors. A row holds a set of nullable Boolean check flags and
 * Long counts tied to one vehicle planning id, plus a creation time. The class only declares the
 * mapping and holds values; callers fill the fields, including createdAt, before saving.
 */
package com.dortavik.indentservice.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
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

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "validity_test_table_2")
public class ValidityTestTable2 {

  /**
   * With IDENTITY generation the database assigns the id on insert, so a builder-made object has a
   * null id until it is persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The flags are Boolean wrappers, so null maps to a NULL column and stays distinct from false.
   */
  @Column(name = "indent_created")
  private Boolean indentCreated;

  @Column(name = "same_zone_trip_check")
  private Boolean sameZoneTripCheck;

  @Column(name = "trf_trip_check")
  private Boolean trfTripCheck;

  @Column(name = "forecast_data_check")
  private Boolean forecastDataCheck;

  @Column(name = "demand_check")
  private Boolean demandCheck;

  @Column(name = "accumulation_check")
  private Boolean accumulationCheck;

  @Column(name = "recurring_trip_fulfilled")
  private Boolean recurringTripFulfilled;

  /**
   * Stored as a bare Long with no relationship mapping, so loading this row never loads a planning
   * entity.
   */
  @Column(name = "vehicle_planning_id")
  private Long vehiclePlanningId;

  @Column(name = "vehicle_supply_count")
  private Long vehicleSupplyCount;

  @Column(name = "recurring_plan_count")
  private Long recurringPlanCount;

  @Column(name = "daily_recurring_plan_count")
  private Long dailyRecurringPlanCount;

  @Column(name = "recurring_plan_count_with_buffer")
  private Long recurringPlanCountWithBuffer;

  @Column(name = "proxy_fulfilled_indents")
  private Long proxyFulfilledIndents;

  @Column(name = "recurring_plan_fulfilled")
  private Long recurringPlanFulfilled;

  /**
   * Converted through the custom Hibernate user type named here, not a standard JPA temporal
   * mapping; nothing in this class fills it automatically.
   */
  @Type(type = "com.dortavik.common.hibernate.usertype.JodaDateTimeAsMillis")
  @Column(name = "created_at")
  private DateTime createdAt;

}

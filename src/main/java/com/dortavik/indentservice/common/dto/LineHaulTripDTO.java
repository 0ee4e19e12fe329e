/*
 * Holds a line-haul trip's identifiers, client and route references, vehicle details, status and
 * Joda-Time timestamps as a mutable bean with per-field getters and setters.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.TripStatus;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

/**
 * Only toString is generated here; with no declared constructor, instances come from the implicit
 * no-argument constructor and are filled through setters.
 */
@ToString
public class LineHaulTripDTO {

  @Getter
  @Setter
  private Long id;
  @Getter
  @Setter
  private String tripCode;
  @Getter
  @Setter
  private String clientCode;
  @Getter
  @Setter
  private Long clientRouteId;
  @Getter
  @Setter
  private Long actualRouteId;
  @Getter
  @Setter
  private Long indentId;
  @Getter
  @Setter
  private Long commodityId;
  @Getter
  @Setter
  private VehicleType vehicleType;
  @Getter
  @Setter
  private Double turnAroundTime;
  /**
   * Every timestamp stays null until set, and each DateTime carries its own time zone.
   */
  @Getter
  @Setter
  private DateTime placementTimestamp;
  @Getter
  @Setter
  private DateTime dispatchTimestamp;
  @Getter
  @Setter
  private DateTime plannedTimestamp;
  @Getter
  @Setter
  private DateTime placementAssuranceDispatchTimestamp;
  @Getter
  @Setter
  private DateTime placedTimestamp;
  @Getter
  @Setter
  private DateTime departureTimestamp;
  @Getter
  @Setter
  private DateTime arrivalTimestamp;
  @Getter
  @Setter
  private DateTime closedTimestamp;

  @Getter
  @Setter
  private String vehicleNumber;
  @Getter
  @Setter
  private TripStatus tripStatus;

}

/*
 * Holds one scheduled trip plan as plain mutable data. Lombok generates the getters, setters,
 * builder, both constructors and toString, so the class has no logic of its own. Several links
 * appear twice, once as a numeric id and once as a nested object.
 */
package com.dortavik.indentservice.common.dto.opc;

import com.dortavik.common.enums.ScheduledTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.opc.TripTypeOpc;

import java.sql.Time;
import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * The all-argument constructor takes the fields in declaration order, so reordering fields changes
 * its parameter order.
 */
@Slf4j
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SchedulePlanOpcDto {

  private int id;
  private String client;
  private Integer routeId;
  private RouteOpcDto route;
  private Time placementTime;
  private Time standaredTimeOfDepature;
  private Time standaredTimeOfArrival;
  private Integer turnAroundTime;
  private String vehicleType;
  private Integer startPointId;
  private Timestamp lastUpdatedOn;
  /**
   * Nothing here keeps startPointId and startCWH in agreement, and the same holds for the end
   * pair.
   */
  private ClientWareHouseOpcDto startCWH;
  private Integer endPointId;
  private ClientWareHouseOpcDto endCWH;
  /**
   * For a boolean field named this way, Lombok generates isActive() and setActive().
   */
  private boolean isActive;
  private String updatedBy;
  private ScheduledTripType tripType;
  private TripTypeOpc clientTripType;
  private Integer clientRouteId;
  private VehicleType actVehicleType;

}

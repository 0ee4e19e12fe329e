/*
 * Carries an indent request's data as a mutable object, built either field by field through the
 * Lombok builder and setters or in one step from an IndentRequest model through the copying
 * constructor. Besides ids and timestamps it holds resolved objects: the start and end client
 * warehouses, the touch-point warehouses and any matched client routes.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.ClientWareHouse;
import com.dortavik.indentservice.common.model.IndentRequest;

import java.math.BigInteger;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;

@Slf4j
@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class IndentRequestDto {

  private Long id;
  private String clientCode;
  private Integer clientId;
  private ClientTripType clientTripType;
  private VehicleType vehicleType;
  private DateTime placementTimestamp;
  private DateTime dispatchTimestamp;
  private DateTime returnPlacementTimestamp;
  private Integer startPointId;
  private Integer endPointId;
  /**
   * Kept apart from touchPoints: the constructor sets each from its own getter, and nothing in
   * this class keeps the two in step.
   */
  private String touchPointIds;
  private Integer clientRouteId;
  private BigInteger indentTripId;
  private Integer commodity;
  private String instructions;
  private String updatedBy;
  private DateTime updatedTimestamp;
  private String status;
  private Boolean isActive;
  private ClientWareHouse startCWH;
  private ClientWareHouse endCWH;
  private List<ClientWareHouse> touchPoints;
  private List<ClientRoute> matchedClientRoutes;
  private Integer routeId;
  private Integer setTemperature;

  /**
   * Copies each field from the model through the setters, so a null argument throws
   * NullPointerException at the first getter call.
   */
  public IndentRequestDto(IndentRequest indentRequest) {
    this.setId(indentRequest.getId());
    this.setClientCode(indentRequest.getClientCode());
    this.setClientId(indentRequest.getClientId());
    this.setClientTripType(indentRequest.getClientTripType());
    this.setVehicleType(indentRequest.getVehicleType());
    this.setPlacementTimestamp(indentRequest.getPlacementTimestamp());
    this.setDispatchTimestamp(indentRequest.getDispatchTimestamp());
    this.setReturnPlacementTimestamp(indentRequest.getReturnPlacementTimestamp());
    this.setStartPointId(indentRequest.getStartPointId());
    this.setEndPointId(indentRequest.getEndPointId());
    this.setTouchPointIds(indentRequest.getTouchPointIds());
    this.setClientRouteId(indentRequest.getClientRouteId());
    this.setIndentTripId(indentRequest.getIndentTripId());
    this.setCommodity(indentRequest.getCommodity());
    this.setInstructions(indentRequest.getInstructions());
    this.setUpdatedBy(indentRequest.getUpdatedBy());
    this.setUpdatedTimestamp(indentRequest.getUpdatedTimestamp());
    this.setStatus(indentRequest.getStatus());
    this.setIsActive(indentRequest.getIsActive());
    this.setStartCWH(indentRequest.getStartCWH());
    this.setEndCWH(indentRequest.getEndCWH());
    this.setTouchPoints(indentRequest.getTouchPoints());
    this.setMatchedClientRoutes(indentRequest.getMatchedClientRoutes());
    this.setRouteId(indentRequest.getRouteId());
  }
}

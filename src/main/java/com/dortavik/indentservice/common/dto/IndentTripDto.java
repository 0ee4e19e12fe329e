/*
 * Moves an indent trip between the service and its callers. It holds the persisted trip's scalar
 * fields plus request-side extras such as names, loading and unloading data, override flags,
 * template and market details. The entity constructor copies the scalar fields one by one and
 * turns the entity's touch-point children into an ordered list of hub ids. Fields that constructor
 * does not set, such as touchPointsNameList, commodityName, the loading-unloading lists and the
 * market details, stay null, and isTemplate stays false.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.enums.ClientTripType;
import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.enums.BillingTripType;
import com.dortavik.indentservice.common.enums.IndentType;
import com.dortavik.indentservice.common.enums.PODType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.enums.Status;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.model.IndentTripTouchPoints;
import com.dortavik.indentservice.common.model.LoadingUnloadingCharges;
import com.dortavik.indentservice.common.model.MarketLoadInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class IndentTripDto {

  private BigInteger indentTripId;
  private Integer clientId;
  private String client;
  private String raisedBy;
  private DateTime raisedAt;

  private VehicleType vehicleType;
  private DateTime placementTime;
  private DateTime dispatchTime;
  private Integer tat;
  private Integer startPoint;
  private Integer endPoint;
  private List<Integer> touchPointsList;
  private List<String> touchPointsNameList;
  private Integer commodity;
  private String commodityName;
  private Integer routeId;
  private Integer clientRouteId;

  private ClientTripType clientTripType;
  private IndentType indentType;
  private RequestType requestType;
  private Status status;
  private BillingTripType billingTripType;
  private PODType podType;

  private String instructions;
  private String remarks;
  private Integer numberOfDaysToContinue;
  private Long detentionHours;
  private String cdmName;
  private String marketDeskExecutiveName;
  private String opsRepName;

  private List<LoadingUnloadingDataDTO> loadingUnloadingDataDTOList;
  private List<LoadingUnloadingCharges> loadingUnloadingChargesList;
  private Boolean overrideLoadingUnloadingData;
  private Boolean noEntryOverridden;
  private String noEntryOverrideReason;
  private Boolean overridePlacementTimestampCheck;

  /**
   * A field initializer runs in every constructor, so both the no-args and the entity constructor
   * start with FALSE and a trip is a template only when a caller sets it.
   */
  private Boolean isTemplate = Boolean.FALSE;
  private String templateName;
  private IndentMarketTripDetailDto indentMarketTripDetailDto;
  private MarketLoadInfo marketLoadInfo;
  private String contractRouteCode;

  /**
   * indentTrip must not be null. The entity's vehiclePlanningId, lineHaulTripId, comments and
   * loading and unloading charge columns have no field here and are dropped.
   */
  public IndentTripDto(IndentTrip indentTrip) {
    this.indentTripId = indentTrip.getIndentTripId();
    this.clientId = indentTrip.getClientId();
    this.client = indentTrip.getClient();
    this.raisedBy = indentTrip.getRaisedBy();
    this.raisedAt = indentTrip.getRaisedAt();
    this.vehicleType = indentTrip.getVehicleType();
    this.placementTime = indentTrip.getPlacementTime();
    this.dispatchTime = indentTrip.getDispatchTime();
    this.tat = indentTrip.getTat();
    this.startPoint = indentTrip.getStartPoint();
    this.endPoint = indentTrip.getEndPoint();
    this.commodity = indentTrip.getCommodity();
    this.routeId = indentTrip.getRouteId();
    this.clientRouteId = indentTrip.getClientRouteId();
    this.clientTripType = indentTrip.getClientTripType();
    this.indentType = indentTrip.getIndentType();
    this.requestType = indentTrip.getRequestType();
    this.status = indentTrip.getStatus();
    this.billingTripType = indentTrip.getBillingTripType();
    this.podType = indentTrip.getPodType();
    this.instructions = indentTrip.getInstructions();
    this.remarks = indentTrip.getRemarks();
    this.numberOfDaysToContinue = indentTrip.getNumberOfDaysToContinue();
    this.detentionHours = indentTrip.getDetentionHours();
    this.cdmName = indentTrip.getCdmName();
    this.marketDeskExecutiveName = indentTrip.getMarketDeskExecutiveName();
    this.opsRepName = indentTrip.getOpsRepName();
    // Touch points in their stored order (IndentTripTouchPoints sorts by touchPointOrder)
    this.touchPointsList = new ArrayList<Integer>();
    // With a null child set, touchPointsList stays an empty list rather than null, so callers can
    // iterate it without a check.
    if (indentTrip.getIndentTripTouchPointSet() != null) {
      List<IndentTripTouchPoints> orderWiseTouchPointsList =
          new ArrayList<IndentTripTouchPoints>(indentTrip.getIndentTripTouchPointSet());
      // Sorting a copy leaves the entity's own set untouched. compareTo puts null orders last, so
      // orders 3, 1, null come out as 1, 3, null.
      Collections.sort(orderWiseTouchPointsList);
      for (IndentTripTouchPoints touchPoint : orderWiseTouchPointsList) {
        // Only hubId is kept; the stop order survives as position in the list.
        this.touchPointsList.add(touchPoint.getHubId());
      }
    }
  }
}

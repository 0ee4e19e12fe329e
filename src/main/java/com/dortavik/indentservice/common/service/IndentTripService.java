/*
 * Declares the indent trip contract. It covers creating and updating trips from an IndentTripDto,
 * listing unplanned trips, templates and per-user indents, and suggesting routes between a start
 * and end point with touch points. It also covers looking trips up by vehicle planning id or
 * line-haul trip id, and deleting an indent with a rejection DTO. Create and update each have a
 * second variant that overrides loading and unloading charges.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.Route;
import com.dortavik.indentservice.common.dto.IndentPlanningIdPairDto;
import com.dortavik.indentservice.common.dto.IndentPlanningTripsDto;
import com.dortavik.indentservice.common.dto.IndentPlanningTripsTinyDto;
import com.dortavik.indentservice.common.dto.IndentTemplateDto;
import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.dto.SuggestedRoutesDto;
import com.dortavik.indentservice.common.dto.UnplannedTripsDto;
import com.dortavik.indentservice.common.dto.opcDeleteDto.IndentTripRejectionDTO;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.exceptions.ValidationException;

import java.math.BigInteger;
import java.util.List;

import org.joda.time.DateTime;

public interface IndentTripService {

  /**
   * Returns a list of BigInteger ids rather than a single id. ValidationException is checked, so
   * callers must catch or declare it.
   */
  List<BigInteger> createIndentTrip(IndentTripDto indentTripDto, boolean relaxBTRF) throws ValidationException;

  List<BigInteger> createIndentTripAndOverrideLoadingUnloadingCharges(IndentTripDto indentTripDto, boolean relaxBTRF) throws ValidationException;

  /**
   * Declares the broad Exception as well as ValidationException, so callers must handle Exception
   * itself.
   */
  void updateIndentTrip(IndentTripDto indentTripDto) throws ValidationException, Exception;

  void updateIndentTripAndOverrideLoadingUnloadingCharges(IndentTripDto indentTripDto) throws ValidationException,
      Exception;

  List<UnplannedTripsDto> getUnplannedTrips();

  List<IndentTemplateDto> getTemplatesForUser(String userId);

  List<IndentPlanningTripsDto> getIndentsForUser(String user, Integer period);

  /**
   * Takes the same inputs as getIndentsForUser but returns IndentPlanningTripsTinyDto items.
   */
  List<IndentPlanningTripsTinyDto> getIndentsForUserV2(String user, Integer period);

  /**
   * Start, end and touch points are Integer values in all three route methods. This one returns
   * Route objects. getSuggestedClientRoutes wraps its result in one DTO and may throw
   * ValidationException, and getClientRoutes returns ClientRoute objects.
   */
  List<Route> getSuggestedRoutes(Integer startPoint, Integer endPoint, List<Integer> touchPoints);

  SuggestedRoutesDto getSuggestedClientRoutes(Integer clientId, Integer startPoint, Integer endPoint, List<Integer> touchPoints) throws ValidationException;

  List<ClientRoute> getClientRoutes(Integer clientId, Integer startPoint, Integer endPoint, List<Integer> touchPoints);

  /**
   * Takes many planning ids and returns id pairs. getByVehiclePlanningId takes one id and returns
   * a full IndentTripDto.
   */
  List<IndentPlanningIdPairDto> getByVehiclePlanningIds(List<BigInteger> vehiclePlanningIds);

  Long getEstimatedLoading(Long nodeId, NodeType nodeType, DateTime locationTimestamp);

  /**
   * Returns a String. The acting user id is passed separately from the rejection DTO.
   */
  String deleteIndent(IndentTripRejectionDTO indentTripDeleteDTO, String userId);
  
  IndentTripDto getByVehiclePlanningId(BigInteger vehiclePlanningId);

  IndentTripDto getByLineHaulTripId(Long lineHaulTripId);
}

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

  List<BigInteger> createIndentTrip(IndentTripDto indentTripDto, boolean triggerLoadingCharges) throws ValidationException;

  List<BigInteger> createIndentTripAndOverrideLoadingUnloadingCharges(IndentTripDto indentTripDto, boolean triggerLoadingCharges) throws ValidationException;

  void updateIndentTrip(IndentTripDto indentTripDto) throws ValidationException, Exception;

  void updateIndentTripAndOverrideLoadingUnloadingCharges(IndentTripDto indentTripDto) throws ValidationException,
      Exception;

  List<UnplannedTripsDto> getUnplannedTrips();

  List<IndentTemplateDto> getTemplatesForUser(String userId);

  List<IndentPlanningTripsDto> getIndentsForUser(String userId, Integer zoneId);

  List<IndentPlanningTripsTinyDto> getIndentsForUserV2(String userId, Integer zoneId);

  List<Route> getSuggestedRoutes(Integer fromCwhId, Integer toCwhId, List<Integer> vehicleTypeIds);

  SuggestedRoutesDto getSuggestedClientRoutes(Integer productId, Integer fromBranchId, Integer toBranchId, List<Integer> vehicleTypeIds) throws ValidationException;

  List<ClientRoute> getClientRoutes(Integer fromBranchId, Integer toBranchId, Integer productId, List<Integer> vehicleTypeIds);

  List<IndentPlanningIdPairDto> getByVehiclePlanningIds(List<BigInteger> vehiclePlanningIds);

  Long getEstimatedLoading(Long indentRequestId, NodeType requestType, DateTime requiredAt);

  String deleteIndent(IndentTripRejectionDTO indentTripDeleteDTO, String userId);
  
  IndentTripDto getByVehiclePlanningId(BigInteger vehiclePlanningId);

  IndentTripDto getByLineHaulTripId(Long lineHaulTripId);
}

/*
 * Saves one validity-check result by copying the DTO's values, plus the recommended vehicle passed
 * separately, into a new ValidityTestTable entity and handing it to the repository. The entity is
 * built with a long positional constructor. Its argument order must match the constructor's
 * parameter order exactly, because a swapped pair of same-typed values, such as origin and
 * destination zone ids, would still compile but store each value in the other's field.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.dto.ValidityDto;
import com.dortavik.indentservice.common.enums.ValidityStatusType;
import com.dortavik.indentservice.common.model.ValidityTestTable;
import com.dortavik.indentservice.common.repository.ValidityTestTableRepository;
import com.dortavik.indentservice.common.service.ValidityTestTableService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ValidityTestTableServiceImpl implements ValidityTestTableService {

  private static final Logger log = LoggerFactory.getLogger(ValidityTestTableServiceImpl.class);

  @Autowired private ValidityTestTableRepository validityTestTableRepository;

  @Override
  public void saveValidityDto(ValidityDto validityDto, String recommendedVehicle) {
    // The valid flag and status are read into locals, and they go into the third and seventh
    // constructor positions, after the leading null and the trip id.
    Boolean isValid = validityDto.getValid();
    ValidityStatusType status = validityDto.getStatus();
    // The recommended vehicle is not part of the DTO, so it comes from the method parameter and
    // must stay the last argument.
    ValidityTestTable validityTestTable =
        new ValidityTestTable(
            null,
            validityDto.getIndentTripId(),
            isValid,
            validityDto.getDemandFulfilled(),
            validityDto.getScheduledDemandFulfilled(),
            validityDto.getMaxDemand(),
            status,
            validityDto.getClient(),
            validityDto.getVehicleNumber(),
            validityDto.getVehicleType(),
            validityDto.getOriginZoneId(),
            validityDto.getDestinationZoneId(),
            validityDto.getAvailableDay(),
            validityDto.getDestinationDemand(),
            validityDto.getDestinationExcessForecast(),
            validityDto.getAccumulationCheck(),
            validityDto.getDemandTimestamp(),
            validityDto.getOriginNodeType(),
            validityDto.getDestinationNodeType(),
            validityDto.getOriginNodeId(),
            validityDto.getDestinationNodeId(),
            validityDto.getSchedulePlanId(),
            validityDto.getAvailableDayUncapped(),
            validityDto.getVehicleSupplyAvailableTime(),
            validityDto.getVehicleSupplyInitialStartTime(),
            validityDto.getVehicleSupplyNodeType(),
            validityDto.getVehicleSupplyNodeId(),
            validityDto.getVehicleSupplyZoneId(),
            validityDto.getRequestType(),
            validityDto.getDryRunMillis(),
            validityDto.getLoadingMillis(),
            validityDto.getTripMillis(),
            validityDto.getUnloadingMillis(),
            validityDto.getDryRunMeters(),
            validityDto.getTripMeters(),
            validityDto.getBusinessType(),
            validityDto.getUser(),
            recommendedVehicle);

    // No existing record is looked up first, and the saved entity the repository hands back is
    // discarded, so callers get nothing back from this method.
    validityTestTableRepository.save(validityTestTable);
  }
}

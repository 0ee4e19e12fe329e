/*
 * Declares indent validity checks that combine trip ids with matching and pilot responses. It also
 * has a response generator marked as deprecated.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.dto.MatchingResponseOpc;
import com.dortavik.indentservice.common.dto.PilotResponse;
import com.dortavik.indentservice.common.dto.ValidityDto;
import com.dortavik.indentservice.common.dto.VehiclePilotApolloResponse;

import java.math.BigInteger;
import java.util.List;

public interface VehiclePilotWrapperService {
  /**
   * Takes the creator, the trip ids and two response lists, and returns one list of ValidityDto.
   */
  List<ValidityDto> isIndentValid(String createdBy, List<BigInteger> indentTripIds,
                                  List<MatchingResponseOpc> matchingResponses,
                                  List<PilotResponse> pilotResponses);

  @Deprecated
  List<VehiclePilotApolloResponse> generateResponse(List<BigInteger> indentTripIds,
                                                    String createdBy);
}

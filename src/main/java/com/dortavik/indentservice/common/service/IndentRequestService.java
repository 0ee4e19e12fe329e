/*
 * Declares the lifecycle of client indent requests: create, update or delete by id, list by status
 * and client name, and approve or reject in bulk. A time-bounded listing returns DTOs instead of
 * entities, and a client's indent can be converted into a trip DTO.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.dto.ClientIndentDto;
import com.dortavik.indentservice.common.dto.IndentRequestDto;
import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.exceptions.ValidationException;
import com.dortavik.indentservice.common.model.IndentRequest;

import java.util.List;

import org.joda.time.DateTime;

public interface IndentRequestService {

  IndentRequest createIndentRequest(IndentRequest indentRequest);

  IndentTripDto convertToIndentTripDto(ClientIndentDto clientIndentDto, String clientName);

  IndentRequest updateIndentRequest(Long id, IndentRequest indentRequest);

  IndentRequest deleteIndentRequest(Long id);

  List<IndentRequest> getIndentRequests(String status, String clientName);

  /**
   * Unlike getIndentRequests, this returns DTOs and bounds results with Joda DateTime values.
   */
  List<IndentRequestDto> getIndentRequestBetween(String status, String clientName,
                                                 DateTime fromDateTime, DateTime toDateTime);

  /**
   * Only approval declares the checked ValidationException, so callers must handle it; reject
   * takes ids rather than entities.
   */
  List<IndentRequest> approve(List<IndentRequest> indentRequests) throws ValidationException;

  List<IndentRequest> reject(List<Long> indentRequestIds);
}

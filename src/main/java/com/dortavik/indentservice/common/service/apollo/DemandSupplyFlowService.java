/*
 * Declares operations on line-haul trips: listing all trips between a start and end time or
 * listing them with a recurring flag, and taking the difference of a main list and a sub list. It
 * also declares a balance judgement on supply and demand timestamp lists and a validity check that
 * returns a ValidityResponse for an indent trip.
 */
package com.dortavik.indentservice.common.service.apollo;

import com.dortavik.indentservice.common.dto.IndentTripDto;
import com.dortavik.indentservice.common.dto.LineHaulTripDTO;
import com.dortavik.indentservice.common.dto.apollo.ValidityResponse;

import java.util.List;

import org.joda.time.DateTime;

public interface DemandSupplyFlowService {

  List<LineHaulTripDTO> getAllLineHaulTrips(DateTime startTime, DateTime endTime);

  List<LineHaulTripDTO> getDifferenceBetweenLineHaulTrips(
      List<LineHaulTripDTO> mainList, List<LineHaulTripDTO> subList);

  Boolean isBalanced(List<DateTime> supplyList, List<DateTime> demandList);

  ValidityResponse checkIndentValidity(IndentTripDto indentTripDto);

  List<LineHaulTripDTO> getLineHaulTrips(DateTime startTime, DateTime endTime, Boolean recurring);
}

/*
 * Builds validity and vehicle-matching answers for indent trips. Both public methods load the
 * trips by id, index matching responses by vehicle planning id, turn that index into an
 * indent-trip-id to vehicle-number map, and pass it with the user to the demand-supply service for
 * validity checks. isIndentValid takes the matching list from its caller. generateResponse fetches
 * that list by POSTing the trips' vehicle planning ids to the configured matching URL, then joins
 * matching, validity and a pilot response into one response per loaded trip.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.dto.MatchingResponseOpc;
import com.dortavik.indentservice.common.dto.PilotResponse;
import com.dortavik.indentservice.common.dto.ValidityDto;
import com.dortavik.indentservice.common.dto.VehiclePilotApolloResponse;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.repository.IndentTripRepository;
import com.dortavik.indentservice.common.service.DemandSupplyService;
import com.dortavik.indentservice.common.service.VehiclePilotWrapperService;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class VehiclePilotWrapperServiceImpl implements VehiclePilotWrapperService {
  private static final Logger log =
      LoggerFactory.getLogger(VehiclePilotWrapperServiceImpl.class);

  /**
   * Endpoint used by generateMatching; it receives the id list as the POST body and must answer
   * with an array of matching responses.
   */
  @Value("${opc.matching.url}")
  private String opcMatchingUrl;

  @Autowired private IndentTripRepository indentTripRepository;

  @Autowired private DemandSupplyService demandSupplyService;

  @Override
  public List<ValidityDto> isIndentValid(
      String user,
      List<BigInteger> indentTripIdList,
      List<MatchingResponseOpc> vehicleResponseList,
      List<PilotResponse> pilotResponseList) {

    log.info(
        "user {}, indentTripIdList {}, vehicleResponseList {}, pilotResponseList {}",
        user,
        indentTripIdList.toString(),
        vehicleResponseList.toString(),
        pilotResponseList.toString());

    List<IndentTrip> indentTripList =
        indentTripRepository.findByIndentTripIdIn(indentTripIdList);
    // Responses without a vehicle planning or its id are dropped so they cannot become keys; two
    // responses with the same vehicle planning id make Collectors.toMap throw
    // IllegalStateException.
    Map<BigInteger, MatchingResponseOpc> vehiclePlanningIdToMatchingResponseOpcMap =
        vehicleResponseList.stream()
            .filter(
                m -> null != m.getVehiclePlanning() && null != m.getVehiclePlanning().getId())
            .collect(
                Collectors.toMap(m -> m.getVehiclePlanning().getId(), Function.identity()));

    Map<BigInteger, String> indentTripIdToVehicleNumberMap =
        getIndentTripToVehicleNumberMap(indentTripList, vehiclePlanningIdToMatchingResponseOpcMap);

    // Validity is checked over the requested id list, not the loaded trips, so an id with no
    // stored trip still reaches the demand-supply service, just without an entry in the vehicle
    // map.
    return demandSupplyService.isIndentValidById(
        indentTripIdList, user, indentTripIdToVehicleNumberMap);
  }

  /**
   * Gives every loaded trip an entry keyed by its indent trip id, valued with the vehicle number
   * of the response found under its vehicle planning id, or null when none matches. A later trip
   * with the same indent trip id overwrites the earlier entry.
   */
  private Map<BigInteger, String> getIndentTripToVehicleNumberMap(
      List<IndentTrip> indentTripList,
      Map<BigInteger, MatchingResponseOpc> vehiclePlanningIdToMatchingResponseOpcMap) {

    Map<BigInteger, String> resultSet = new HashMap<>();

    indentTripList.forEach(
        indentTrip -> {
          String vehicle = null;
          if (null != vehiclePlanningIdToMatchingResponseOpcMap.get(
                  indentTrip.getVehiclePlanningId())
              && null
                  != vehiclePlanningIdToMatchingResponseOpcMap
                      .get(indentTrip.getVehiclePlanningId())
                      .getVehiclePlanning()) {
            vehicle =
                vehiclePlanningIdToMatchingResponseOpcMap
                    .get(indentTrip.getVehiclePlanningId())
                    .getVehiclePlanning()
                    .getVehicleNo();
          }

          resultSet.put(indentTrip.getIndentTripId(), vehicle);
        });

    return resultSet;
  }

  @Override
  public List<VehiclePilotApolloResponse> generateResponse(
      List<BigInteger> indentIdList, String user) {

    List<IndentTrip> indentTripList =
        indentTripRepository.findByIndentTripIdIn(indentIdList);

    // Trips without a vehicle planning id are left out, so the matching service is asked only
    // about planned vehicles.
    List<BigInteger> vehiclePlanningIdList = new ArrayList<>();
    if (null != indentTripList) {
      for (IndentTrip indentTrip : indentTripList) {
        if (null != indentTrip.getVehiclePlanningId()) {
          vehiclePlanningIdList.add(indentTrip.getVehiclePlanningId());
        }
      }
    }
    // When generateMatching fails it yields an empty list, and every trip then gets a null vehicle
    // number and a null matching response.
    List<MatchingResponseOpc> matchingResponseOpcList = generateMatching(vehiclePlanningIdList);

    Map<BigInteger, MatchingResponseOpc> vehiclePlanningIdToMatchingResponseOpcMap =
        matchingResponseOpcList.stream()
            .filter(
                m -> null != m.getVehiclePlanning() && null != m.getVehiclePlanning().getId())
            .collect(
                Collectors.toMap(m -> m.getVehiclePlanning().getId(), Function.identity()));

    Map<BigInteger, String> indentTripIdToVehicleNumberMap =
        getIndentTripToVehicleNumberMap(indentTripList, vehiclePlanningIdToMatchingResponseOpcMap);

    List<ValidityDto> validityDtoList =
        demandSupplyService.isIndentValidById(indentIdList, user, indentTripIdToVehicleNumberMap);
    // ValidityDto keys on a Long trip id, so the lookups below convert each BigInteger id with
    // longValue, e.g. 42 becomes 42L; entries without a trip id are dropped and duplicate ids make
    // toMap throw.
    Map<Long, ValidityDto> indentIdToValidityDtoMap =
        validityDtoList.stream()
            .filter(v -> null != v.getIndentTripId())
            .collect(Collectors.toMap(ValidityDto::getIndentTripId, Function.identity()));

    //    TODO: Dummy object present
    PilotResponse pilotResponse = PilotResponse.builder().isAvailable(null).build();
    // One response per loaded trip, in repository order, all sharing the same pilot response
    // instance.
    List<VehiclePilotApolloResponse> resultSet = new ArrayList<>();
    if (null != indentTripList) {
      indentTripList.forEach(
          indentTrip -> {
            VehiclePilotApolloResponse response =
                VehiclePilotApolloResponse.builder().pilotResponse(pilotResponse).build();
            if (null != indentTrip.getVehiclePlanningId()) {
              response.setMatchingResponseOpc(
                  vehiclePlanningIdToMatchingResponseOpcMap.get(indentTrip.getVehiclePlanningId()));
            }
            if (null != indentTrip.getIndentTripId()) {
              response.setValidityDto(
                  indentIdToValidityDtoMap.get(indentTrip.getIndentTripId().longValue()));
            }
            resultSet.add(response);
          });
    }

    return resultSet;
  }

  /**
   * Creates a new RestTemplate per call and POSTs the given ids. Any exception is caught, printed
   * and logged, and an empty list is returned instead. This includes a null body reaching
   * Arrays.asList. On success the array is copied into an ArrayList so callers get a resizable
   * list.
   */
  private List<MatchingResponseOpc> generateMatching(List<BigInteger> tripIds) {
    RestTemplate restTemplate = new RestTemplate();

    try {
      ResponseEntity<MatchingResponseOpc[]> responseEntity =
          restTemplate.postForEntity(opcMatchingUrl, tripIds, MatchingResponseOpc[].class);

      List<MatchingResponseOpc> matchingResponseOpcList =
          new ArrayList<>(Arrays.asList(responseEntity.getBody()));
      log.info(
          "Received matching response apollo list. size {}. url {}",
          matchingResponseOpcList.size(),
          opcMatchingUrl);
      return matchingResponseOpcList;
    } catch (Exception ex) {
      ex.printStackTrace();
      log.info("Error parsing  matching response apollo list for url {}", opcMatchingUrl);
    }
    return Collections.emptyList();
  }
}

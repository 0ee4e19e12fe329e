/*
 * Declares the demand and supply contract for indent trips: checking whether trips are valid,
 * uploading demand and yield sheets, updating demand fulfilment and schedule plans over a date
 * range, looking up travel time and distance between nodes, and reporting excess and vehicle
 * supply per zone. Implementations take Joda DateTime values and return DTOs, model lists or maps,
 * so callers depend only on these signatures. There are two createCurrentDemand overloads. One
 * takes a date, level and business type and returns a list. The other takes a day count and level
 * and returns nothing.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.common.model.Client;
import com.dortavik.indentservice.common.dto.IndentForecastWbEntry;
import com.dortavik.indentservice.common.dto.LineHaulTripDTO;
import com.dortavik.indentservice.common.dto.ValidityDto;
import com.dortavik.indentservice.common.dto.VehicleSupplyDto;
import com.dortavik.indentservice.common.dto.YieldWbEntry;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.enums.DemandLevel;
import com.dortavik.indentservice.common.enums.NodeType;
import com.dortavik.indentservice.common.enums.RequestType;
import com.dortavik.indentservice.common.model.CurrentDemand;
import com.dortavik.indentservice.common.model.Demand;
import com.dortavik.indentservice.common.model.IndentTrip;
import com.dortavik.indentservice.common.model.Yield;
import com.dortavik.indentservice.common.model.Zone;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface DemandSupplyService {

  /**
   * The flag is a boxed Boolean, so it can be null as well as true or false. Nothing is returned.
   */
  void updateProxyPool(IndentTrip indentTrip, Boolean fulfilled);

  /**
   * Takes a list of trip ids, the acting user and a map from trip id to vehicle number, and
   * returns a list of ValidityDto.
   */
  List<ValidityDto> isIndentValidById(List<BigInteger> indentTripIds, String user,
                                      Map<BigInteger, String> indentTripIdToVehicleNumberMap);

  /**
   * Takes the same date range as updateDemandFulfillment, but returns a map from String to lists
   * of Long instead of nothing.
   */
  Map<String, List<Long>> TESTUpdateDemandFulfillment(DateTime startDate, DateTime endDate);

  List<LineHaulTripDTO> getLineHaulTripList(DateTime startDate, DateTime endDate,
                                            Boolean recurring);

  List<LineHaulTripDTO> TESTLineHaulUrlList(DateTime startDate, DateTime endDate,
                                            Long startZoneId, Long endZoneId,
                                            VehicleType vehicleType, BusinessType businessType);

  void updateDemandFulfillment(DateTime startDate, DateTime endDate);

  void updateSchedulePlans(DateTime startDate, DateTime endDate);

  ValidityDto isIndentValid(IndentTrip indentTrip);

  List<CurrentDemand> createCurrentDemand(DateTime date, DemandLevel demandLevel, BusinessType businessType);

  /**
   * The result is two-level: a Long key maps to an inner map from Long to Double.
   */
  Map<Long, Map<Long, Double>> generateDemand(List<Demand> demands);

  List<Demand> uploadDemandSheet(List<IndentForecastWbEntry> entries);

  /**
   * Returns a Long for one zone. clientMap passes Client objects keyed by String.
   */
  Long getExcessForZone(Zone zone, DateTime availableDate, VehicleType vehicleType, DateTime date,
                        BusinessType businessType, Map<String, Client> clientMap);

  List<Yield> uploadYieldSheet(List<YieldWbEntry> rowEntries);

  /**
   * getTat and getDistanceInMeters take the same inputs. Each end is a node type plus an Integer
   * id, and a RequestType is added. Both return a Long.
   */
  Long getTat(NodeType sourceNodeType, Integer sourceNodeId, NodeType destNodeType, Integer destNodeId, RequestType requestType);

  Long getDistanceInMeters(NodeType sourceNodeType, Integer sourceNodeId, NodeType endNodeType, Integer endNodeId, RequestType requestType);

  DateTime availableTimeV2(IndentTrip indentTrip, RequestType requestType);

  DateTime availableDay(IndentTrip indentTrip);

  List<VehicleSupplyDto> vehicleSupplyMap(Long zoneId, DateTime startDate,
                                          VehicleType vehicleType);

  void createCurrentDemand(Integer days, DemandLevel demandLevel);
}

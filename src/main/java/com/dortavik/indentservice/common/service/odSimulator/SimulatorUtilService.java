/*
 * Declares simulator helpers for resolving client codes, mapping among route, client route and
 * lane ids, computing placement times and indent counts, handling cron expressions with Joda-Time,
 * and building trip codes.
 */
package com.dortavik.indentservice.common.service.odSimulator;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;

import org.joda.time.DateTime;

public interface SimulatorUtilService {

  public Long getPlacementMillisRandom(BusinessType businessType);

  public String getClientCodeSafe(String clientCode, BusinessType businessType, int rowNumber);

  public String getClientCodeUnSafe(String clientCode, BusinessType businessType,
      int rowNumber);

  /**
   * This overload and the next both take a String and a Long, and the compiler picks between them
   * by argument order, so swapping the arguments calls the other lookup.
   */
  public Long getClientRouteId(String clientCode, Long laneId);

  public Long getClientRouteId(Long routeId, String clientCode);

  public Double getIndentCount(DemandForecastWbEntry dto, int dayOfWeek);

  public Long getPlacementMillis(VehicleType vehicleType, String clientCode, Long laneId, int dayOfWeek);

  public Long getLaneIdFromClientRouteId(Long clientRouteId);

  public Long getLaneIdFromRouteId(Long routeId);

  public void updateRouteLaneMap(Long routeId, Long laneId);

  public DateTime nextValidTimestamp(String cronExpressionString, DateTime thresholdTimestamp);

  public String generateTripCode(SimulatedLineHaulTrip trip);

  public String cronExpressionFromJodaDateTime(DateTime dateTime);

}

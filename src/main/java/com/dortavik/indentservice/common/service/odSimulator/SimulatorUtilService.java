package com.dortavik.indentservice.common.service.odSimulator;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;
import com.dortavik.indentservice.common.enums.BusinessType;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;

import org.joda.time.DateTime;

public interface SimulatorUtilService {

  public Long getPlacementMillisRandom(BusinessType businessType);

  public String getClientCodeSafe(String clientCode, BusinessType businessType, int vehicleCount);

  public String getClientCodeUnSafe(String clientCode, BusinessType businessType,
      int vehicleCount);

  public Long getClientRouteId(String clientCode, Long prsId);

  public Long getClientRouteId(Long prsId, String clientCode);

  public Double getIndentCount(DemandForecastWbEntry dto, int multiplier);

  public Long getPlacementMillis(VehicleType vt, String client, Long prsId, int multiplier);

  public Long getLaneIdFromClientRouteId(Long routeId);

  public Long getLaneIdFromRouteId(Long routeId);

  public void updateRouteLaneMap(Long routeId, Long laneId);

  public DateTime nextValidTimestamp(String client, DateTime dataTimestamp);

  public String generateTripCode(SimulatedLineHaulTrip trip);

  public String cronExpressionFromJodaDateTime(DateTime dateTime);

}

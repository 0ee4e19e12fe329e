/*
 * Contract for simulation runs over monthly demand forecast entries: uploading demand, creating
 * simulated indents and creating simulated line-haul trips, each scoped by month and year and,
 * except auto, a run id.
 */
package com.dortavik.indentservice.common.service.odSimulator;

import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedIndent;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;

import java.util.List;

public interface SimulatorService {

  public List<Long> auto(List<DemandForecastWbEntry> entries, int monthOfYear, int year,
      boolean override, String userEmailId);

  public List<Long> uploadDemand(List<DemandForecastWbEntry> entries, int monthOfYear,
      int year, boolean override, Long runId);

  public List<SimulatedIndent> createIndent(int month, int year, Long runId);

  public List<SimulatedLineHaulTrip> createSimulatedLineHaulTrip(int month,
      int year, Long runId);

}

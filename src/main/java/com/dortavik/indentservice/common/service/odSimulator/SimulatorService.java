package com.dortavik.indentservice.common.service.odSimulator;

import com.dortavik.indentservice.common.dto.odSimulator.DemandForecastWbEntry;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedIndent;
import com.dortavik.indentservice.common.model.odSimulator.SimulatedLineHaulTrip;

import java.util.List;

public interface SimulatorService {

  public List<Long> auto(List<DemandForecastWbEntry> entries, int delta, int sdiDataGenerationPerc,
      boolean shouldLoadAll, String clientCode);

  public List<Long> uploadDemand(List<DemandForecastWbEntry> entries, int delta,
      int sdiDataGenerationPerc, boolean shouldLoadAll, Long runId);

  public List<SimulatedIndent> createIndent(int delta, int sdiDataGenerationPerc, Long runId);

  public List<SimulatedLineHaulTrip> createSimulatedLineHaulTrip(int delta,
      int sdiDataGenerationPerc, Long runId);

}

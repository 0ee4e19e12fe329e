/*
 * Pairs a date-time and vehicle type with a probability and the demand rows behind it. Its natural
 * order sorts entries by descending probability, so sorting a list puts the likeliest entry first.
 */
package com.dortavik.indentservice.common.dto.odSimulator;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.indentservice.common.model.odSimulator.ODSimulatorDemand;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Getter
@Setter
public class ODSimulatorDemandProbabilityDto implements Comparable<ODSimulatorDemandProbabilityDto> {
  private DateTime dateTime;
  private VehicleType vehicleType;
  private Double probability;
  private List<ODSimulatorDemand> odSimulatorDemandList;

  // Highest probability first
  @Override
  public int compareTo(ODSimulatorDemandProbabilityDto other) {
    // The arguments are swapped to reverse the order, and a null probability counts as 0.0:
    // probabilities 0.8, null, 0.3 sort as 0.8, 0.3, null.
    return Double.compare(
        null == other.probability ? 0.0 : other.probability,
        null == this.probability ? 0.0 : this.probability);
  }
}

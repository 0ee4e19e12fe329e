package com.dortavik.indentservice.common.dto.odSimulator;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Getter
@Setter
public class DemandForecastWbEntry2 {
  private String laneName;
  private String routeName;
  private String laneId;
  private String routeId;
  private List<String> demandSequenceForMonth;
}

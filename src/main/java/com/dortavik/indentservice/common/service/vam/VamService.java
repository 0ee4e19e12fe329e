package com.dortavik.indentservice.common.service.vam;

import java.util.Map;

public interface VamService {

  /**
   * Solves the transportation problem by Vogel's Approximation Method.
   *
   * @param demandMap zone name to vehicles needed
   * @param supplyMap zone name to vehicles available
   * @param costMap "origin-destination" zone names to distance in meters
   * @return vehicles allocated per "origin-destination" key; keys of the padding row or column
   *     added when supply and demand do not balance contain "dummy"
   */
  Map<String, Integer> runVamMethod(
      Map<String, Integer> demandMap, Map<String, Integer> supplyMap, Map<String, Double> costMap);
}

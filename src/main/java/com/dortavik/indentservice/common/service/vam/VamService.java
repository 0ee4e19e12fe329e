/*
 * Contract for allocating supply to demand from route costs, returning a quantity for each route.
 */
package com.dortavik.indentservice.common.service.vam;

import java.util.Map;

public interface VamService {

  Map<String, Integer> runVamMethod(
      Map<String, Integer> demandMap, Map<String, Integer> supplyMap, Map<String, Double> costMap);
}

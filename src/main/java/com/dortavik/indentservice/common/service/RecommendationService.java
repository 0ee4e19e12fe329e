/*
 * Declares a transport recommendation over a number of days, nested by VehicleType, then Long,
 * then String, down to Integer values.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.common.enums.VehicleType;

import java.util.Map;

public interface RecommendationService {

  Map<VehicleType, Map<Long, Map<String, Integer>>>
      recommendTransport(Integer days);
}

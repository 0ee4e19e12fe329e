/*
 * Declares a no-argument demand/supply test hook and a waiting-time lookup by request type, cwh
 * type and id.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.enums.CwhType;
import com.dortavik.indentservice.common.enums.RequestType;

public interface TestingService {
  void testDemandSupply();

  /**
   * Returns a primitive long, so the result is never null.
   */
  long getCwhWaitingTime(RequestType requestType, CwhType cwhType, Long cwhId);
}

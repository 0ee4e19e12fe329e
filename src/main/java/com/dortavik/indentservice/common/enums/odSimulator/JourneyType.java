/*
 * Journey kind for the OD simulator; TRIP is the only constant.
 */
package com.dortavik.indentservice.common.enums.odSimulator;

public enum JourneyType {
  TRIP
}

/*
 * Fixed set of confidence levels for a warehouse's stored location.
 */
package com.dortavik.indentservice.common.enums;

public enum ClientWareHouseLocationAccuracy {
  UNKNOWN,
  MEDIUM,
  PERFECT
}

/*
 * Trip status enum holding the single constant UNPLANNED.
 */
package com.dortavik.indentservice.common.enums;

public enum TripStatus {
  UNPLANNED
}

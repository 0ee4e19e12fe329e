// Replacement for the maker's shared library class com.dortavik.common.enums.ScheduledTripType (not available).
package com.dortavik.common.enums;

public enum ScheduledTripType {
  INDENT
}

// Replacement for the maker's shared library class com.dortavik.common.enums.VehiclePlanningStatus (not available).
package com.dortavik.common.enums;

public enum VehiclePlanningStatus {
  PLANNED,
  PLACED,
  RUNNING,
  CLOSED
}

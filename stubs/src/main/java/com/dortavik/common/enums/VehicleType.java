// Replacement for the maker's shared library class com.dortavik.common.enums.VehicleType (not available).
package com.dortavik.common.enums;

public enum VehicleType {
  TYPE_22,
  TYPE_22_REEFER,
  TYPE_24,
  TYPE_24_REEFER,
  TYPE_32,
  TYPE_32_REEFER,
  TYPE_32_SINGLE_AXLE
}

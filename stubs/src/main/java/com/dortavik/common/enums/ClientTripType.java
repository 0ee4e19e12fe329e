// Replacement for the maker's shared library class com.dortavik.common.enums.ClientTripType (not available).
package com.dortavik.common.enums;

public enum ClientTripType {
  ONE_WAY,
  ROUND_TRIP,
  ADHOC_ONE_WAY,
  ADHOC_ROUND_TRIP
}

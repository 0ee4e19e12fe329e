/*
 * Billing mode of a trip; IndentTrip stores the constant's name.
 */
package com.dortavik.indentservice.common.enums;

public enum BillingTripType {
  ONE_WAY,
  ROUND_TRIP
}

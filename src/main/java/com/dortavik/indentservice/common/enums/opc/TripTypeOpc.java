/*
 * Lists four trip types: one-way and round trip, each also in an adhoc form.
 */
package com.dortavik.indentservice.common.enums.opc;

public enum TripTypeOpc {
  ONE_WAY,
  ROUND_TRIP,
  ADHOC_ONE_WAY,
  ADHOC_ROUND_TRIP
}

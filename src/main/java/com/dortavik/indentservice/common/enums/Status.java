/*
 * Indent trip status, stored by name in IndentTrip's status column.
 */
package com.dortavik.indentservice.common.enums;

public enum Status {
  REQUESTED,
  NOT_EXECUTED,
  DENIED
}

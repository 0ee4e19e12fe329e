/*
 * ADHOC or REGULAR request; IndentTrip stores the constant's name.
 */
package com.dortavik.indentservice.common.enums;

public enum RequestType {
  ADHOC,
  REGULAR
}

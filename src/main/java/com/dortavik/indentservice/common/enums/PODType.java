/*
 * POD kind of a trip; IndentTrip stores the name.
 */
package com.dortavik.indentservice.common.enums;

public enum PODType {
  PHYSICAL,
  DIGITAL
}

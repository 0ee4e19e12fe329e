/*
 * Whether an indent was fulfilled; IndentTrip persists the name.
 */
package com.dortavik.indentservice.common.enums;

public enum IndentType {
  FULFILLED,
  UNFULFILLED
}

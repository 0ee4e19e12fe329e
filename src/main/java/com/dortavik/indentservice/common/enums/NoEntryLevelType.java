/*
 * Level at which a no-entry applies, or NOT_APPLICABLE.
 */
package com.dortavik.indentservice.common.enums;

public enum NoEntryLevelType {
  NOT_APPLICABLE,
  NODE,
  REGION,
  CITY
}

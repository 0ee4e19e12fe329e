/*
 * Granularity of a demand row; Demand persists the constant's name.
 */
package com.dortavik.indentservice.common.enums;

public enum DemandLevel {
  ZONE,
  PITSTOP
}

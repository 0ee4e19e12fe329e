/*
 * Business categories; Demand stores names, so renaming a constant breaks rows.
 */
package com.dortavik.indentservice.common.enums;

public enum BusinessType {
  ECOM,
  GREEN,
  INDUSTRIAL,
  ZOOM,
  TRF,
  RZM
}

/*
 * Whether a payment is an advance or the full amount.
 */
package com.dortavik.indentservice.common.enums;

public enum PaymentType {
  ADVANCE,
  FULL
}

/*
 * How a payment is made: cash or bank transfer.
 */
package com.dortavik.indentservice.common.enums;

public enum PaymentMode {
  CASH,
  BANK_TRANSFER
}

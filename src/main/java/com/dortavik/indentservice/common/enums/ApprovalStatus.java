/*
 * Approval states a billing rate row can hold, stored by name.
 */
package com.dortavik.indentservice.common.enums;

public enum ApprovalStatus {
  
  PENDING, REJECTED, APPROVED;

}

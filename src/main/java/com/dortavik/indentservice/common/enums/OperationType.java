/*
 * Distinguishes a create operation from an update operation.
 */
package com.dortavik.indentservice.common.enums;

public enum OperationType {
  CREATE,
  UPDATE
}

/*
 * Names five vehicle planning statuses; reordering these constants changes their ordinal() values.
 */
package com.dortavik.indentservice.common.enums.opc;

public enum VehiclePlanningOpcStatus {
  PLANNED,
  PLACED,
  RUNNING,
  CLOSED,
  UNLOADED,
}

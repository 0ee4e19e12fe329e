/*
 * Kind of node a no-entry targets, used by NoEntryDto.
 */
package com.dortavik.indentservice.common.enums;

public enum NodeType {
  CLIENT_WAREHOUSE,
  PITSTOP
}

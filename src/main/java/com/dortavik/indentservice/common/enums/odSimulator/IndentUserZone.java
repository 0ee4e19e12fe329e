/*
 * User zone: ALL alongside the four compass directions.
 */
package com.dortavik.indentservice.common.enums.odSimulator;

public enum IndentUserZone {
  ALL,
  NORTH,
  SOUTH,
  EAST,
  WEST
}

/*
 * Rule kinds; EQUAL is the only constant defined here.
 */
package com.dortavik.indentservice.common.enums.rule;

public enum RuleType {
  EQUAL
}

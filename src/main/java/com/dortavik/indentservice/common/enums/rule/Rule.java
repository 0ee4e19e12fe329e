/*
 * Rule names; CLIENT_BLOCK is the only one defined.
 */
package com.dortavik.indentservice.common.enums.rule;

public enum Rule {
  CLIENT_BLOCK
}

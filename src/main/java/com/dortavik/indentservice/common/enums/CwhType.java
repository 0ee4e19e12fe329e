/*
 * Marks an entry as concerning loading or unloading.
 */
package com.dortavik.indentservice.common.enums;

public enum CwhType {
  LOADING,
  UNLOADING
}

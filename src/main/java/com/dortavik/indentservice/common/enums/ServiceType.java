/*
 * Names a service as loading or unloading.
 */
package com.dortavik.indentservice.common.enums;

public enum ServiceType {
  LOADING,
  UNLOADING
}

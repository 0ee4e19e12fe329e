// Replacement for the maker's shared library class com.dortavik.common.enums.ClientType (not available).
package com.dortavik.common.enums;

public enum ClientType {
  COLD,
  DRY
}

// Replacement for the maker's shared library class com.dortavik.common.enums.CommodityNature (not available).
package com.dortavik.common.enums;

public enum CommodityNature {
}

// Replacement for the maker's shared library class com.dortavik.common.util.CommonUtils (not available).
package com.dortavik.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class CommonUtils {

  private CommonUtils() {
  }

  /** {@code value} rounded half-up to {@code places} decimals. */
  public static Double round(Double value, int places) {
    return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
  }
}

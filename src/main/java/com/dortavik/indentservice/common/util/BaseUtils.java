/*
 * Static helpers for copying Spring beans into new instances and for ordering maps by descending
 * value.
 */
package com.dortavik.indentservice.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

public final class BaseUtils {

  private BaseUtils() {}

  /**
   * Creates each target with the type's no-argument constructor through BeanUtils and copies
   * same-named properties into it; the result keeps the order of sources.
   */
  public static <T> List<T> copyProperties(List<?> sources, Class<T> type) {
    List<T> result = new ArrayList<>();
    for (Object source : sources) {
      T target = BeanUtils.instantiateClass(type);
      BeanUtils.copyProperties(source, target);
      result.add(target);
    }
    return result;
  }

  /**
   * Returns a new insertion-ordered map with entries in descending value order; e.g. {a=1, b=3}
   * becomes {b=3, a=1}.
   */
  public static <K, V extends Comparable<? super V>> Map<K, V> revSortByValue(Map<K, V> map) {
    Map<K, V> result = new LinkedHashMap<>();
    map.entrySet()
        .stream()
        .sorted(Collections.reverseOrder(Map.Entry.comparingByValue()))
        .forEachOrdered(entry -> result.put(entry.getKey(), entry.getValue()));
    return result;
  }
}

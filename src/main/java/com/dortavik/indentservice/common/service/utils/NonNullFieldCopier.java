package com.dortavik.indentservice.common.service.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

/**
 * Copies every non-null readable property of orig onto dest (argument order as in
 * commons-beanutils). A Set property is merged into the collection dest already holds
 * (clear + addAll), so that a Hibernate-managed collection is kept.
 */
public class NonNullFieldCopier {

  @SuppressWarnings("unchecked")
  public void copyProperties(Object dest, Object orig)
      throws IllegalAccessException, InvocationTargetException {
    for (PropertyDescriptor origDescriptor : BeanUtils.getPropertyDescriptors(orig.getClass())) {
      Method readMethod = origDescriptor.getReadMethod();
      if (readMethod == null || "class".equals(origDescriptor.getName())) {
        continue;
      }
      PropertyDescriptor destDescriptor =
          BeanUtils.getPropertyDescriptor(dest.getClass(), origDescriptor.getName());
      if (destDescriptor == null || destDescriptor.getWriteMethod() == null) {
        continue;
      }
      Method writeMethod = destDescriptor.getWriteMethod();
      Object value = readMethod.invoke(orig);
      if (value == null
          || !ClassUtils.isAssignableValue(writeMethod.getParameterTypes()[0], value)) {
        continue;
      }
      if (value instanceof Set && destDescriptor.getReadMethod() != null) {
        Object destValue = destDescriptor.getReadMethod().invoke(dest);
        if (destValue == value) {
          continue;
        }
        if (destValue instanceof Collection) {
          Collection<Object> destCollection = (Collection<Object>) destValue;
          destCollection.clear();
          destCollection.addAll((Set<Object>) value);
          continue;
        }
      }
      writeMethod.invoke(dest, value);
    }
  }
}

/*
 * Copies each bean property that has both a getter and a setter from one object onto another by
 * reflection, skipping null values.
 */
package com.dortavik.indentservice.common.service.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.springframework.beans.BeanUtils;

public class NonNullFieldCopier {

  public void copyProperties(Object dest, Object orig)
      throws IllegalAccessException, InvocationTargetException {
    for (PropertyDescriptor descriptor : BeanUtils.getPropertyDescriptors(orig.getClass())) {
      if (descriptor.getReadMethod() == null || descriptor.getWriteMethod() == null) {
        continue;
      }
      Object value = descriptor.getReadMethod().invoke(orig);
      if (value != null) {
        // A null value leaves dest's property unchanged. The setter comes from orig's class, so
        // dest must be an instance of the class declaring it, or invoke throws
        // IllegalArgumentException.
        descriptor.getWriteMethod().invoke(dest, value);
      }
    }
  }
}

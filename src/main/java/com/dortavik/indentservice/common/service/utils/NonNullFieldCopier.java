package com.dortavik.indentservice.common.service.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.springframework.beans.BeanUtils;

/** Copies every non-null property of orig onto dest, an object of the same class. */
public class NonNullFieldCopier {

  public void copyProperties(Object dest, Object orig)
      throws IllegalAccessException, InvocationTargetException {
    for (PropertyDescriptor descriptor : BeanUtils.getPropertyDescriptors(orig.getClass())) {
      if (descriptor.getReadMethod() == null || descriptor.getWriteMethod() == null) {
        continue;
      }
      Object value = descriptor.getReadMethod().invoke(orig);
      if (value != null) {
        descriptor.getWriteMethod().invoke(dest, value);
      }
    }
  }
}

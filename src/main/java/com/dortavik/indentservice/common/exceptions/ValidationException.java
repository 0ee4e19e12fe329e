/*
 * Checked exception for failed validation carrying only a message, so callers must catch or
 * declare it.
 */
package com.dortavik.indentservice.common.exceptions;

public class ValidationException extends Exception {

  private static final long serialVersionUID = 1L;

  public ValidationException(String message) {
    super(message);
  }
}

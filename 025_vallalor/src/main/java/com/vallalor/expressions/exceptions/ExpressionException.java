package com.vallalor.expressions.exceptions;

import com.vallalor.loom.common.I18nString;

import jakarta.annotation.Nullable;

import java.util.Locale;
import java.util.Map;

public class ExpressionException extends Exception {

  public final ErrorMessage errorMessage;

  /**
   * The message id comes from the runtime class, so a subclass FooError uses the id FooErrorMsg.
   */
  public ExpressionException(String bundleName, Object... params) {
    this.errorMessage = new ErrorMessage(new I18nString(bundleName, getMessageId()), params);
  }

  public ExpressionException(String bundleName, Throwable cause, Object... params) {
    super(cause);
    // With no explicit params, the cause becomes the only param. A nested ExpressionException
    // passes its ErrorMessage unresolved; any other cause passes its message text.
    if (params.length == 0 && cause != null) {
      // The throwable is the parameter of the error message so it can pull the error message out and
      // display it.
      if (cause instanceof ExpressionException) {
        params = new Object[] {((ExpressionException)cause).errorMessage};
      } else {
        params = new Object[] {cause.getMessage()};
      }
    }

    this.errorMessage = new ErrorMessage(new I18nString(bundleName, getMessageId()), params);
  }

  /**
   * Keeps the cause's message as it is and records the cause.
   */
  public ExpressionException(ExpressionException cause) {
    super(cause);
    this.errorMessage = cause.errorMessage;
  }

  public ExpressionException(String bundleName, String stringId, Throwable cause,
      Object... params) {
    super(cause);
    if (params.length == 0 && cause != null) {
      // The throwable is the parameter of the error message so it can pull the error message out and
      // display it.
      if (cause instanceof ExpressionException) {
        params = new Object[] {((ExpressionException)cause).errorMessage};
      } else {
        params = new Object[] {cause.getMessage()};
      }
    }

    this.errorMessage = new ErrorMessage(new I18nString(bundleName, stringId), params);
  }

  /**
   * The constructors call this, so an override must not read fields the subclass sets itself.
   */
  public String getMessageId() {
    return getClass().getSimpleName() + "Msg";
  }

  /**
   * With no locale given, the message is resolved for Locale.US.
   */
  public String getMessage() {
    return errorMessage.getLocString(Locale.US);
  }

  public String getMessage(Locale locale) {
    return errorMessage.getLocString(locale);
  }

  public ErrorMessage getUnresolvedErrorMessage() {
    return this.errorMessage;
  }

  /**
   * By default there is no extra information: this returns null, not an empty map.
   */
  @Nullable
  public Map<String, String> additionalInformation() {
    return null;
  }

}

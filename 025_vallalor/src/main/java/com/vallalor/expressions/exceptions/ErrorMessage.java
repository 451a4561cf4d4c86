/*
 * Pairs an I18nString message key with its format parameters and resolves the text only when
 * asked, in either the default or a given locale; custom Jackson serializers handle its JSON form.
 */
package com.vallalor.expressions.exceptions;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.vallalor.loom.common.I18nString;

import java.util.Locale;

import javax.annotation.concurrent.Immutable;

@JsonSerialize(using = ErrorMessageSerializer.class)
@JsonDeserialize(using = ErrorMessageDeserializer.class)
@Immutable
public class ErrorMessage {
  public final I18nString locMessage;

  /**
   * Stored as passed, not copied, and handed to I18nString again each time a message is resolved.
   */
  private final Object[] params;

  public ErrorMessage(I18nString locMessage, Object... params) {
    this.locMessage = locMessage;
    this.params = params;
  }

  /**
   * Leaves the locale choice to I18nString; getLocString passes an explicit one.
   */
  public String getMessage() {
    return locMessage.getMessage(params);
  }

  public String getLocString(Locale locale) {
    return locMessage.getMessage(locale, params);
  }

  public Object[] getParams() {
    return this.params;
  }
}

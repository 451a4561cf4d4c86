/*
 * Holds an error message whose text is already resolved, such as one rebuilt from JSON, and keeps
 * the bundle and message id so it can be serialized again.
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
public class LocalizedErrorMessage extends ErrorMessage {
  private final String localizedMessage;

  public LocalizedErrorMessage(String message, String bundle, String originalMessageId) {
    // No parameters are passed, and the overrides below never ask the I18nString to format
    // anything.
    super(new I18nString(bundle, originalMessageId));
    this.localizedMessage = message;
  }

  @Override
  public String getMessage() {
    return this.localizedMessage;
  }

  @Override
  public String getLocString(Locale locale) {
    // The locale is ignored: every locale gets the text captured at construction.
    return this.localizedMessage;
  }
}

/*
 * Adapts any LangUserException into a NodePropertyError tied to a property name. The static wrap
 * methods decide whether wrapping is needed, and the protected constructor records the inner
 * exception. Every message accessor delegates to that inner exception, so the wrapper changes the
 * type and the attached property but not the message id, text or extra information.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NodePropertyWrapper extends NodePropertyError {

  public final LangUserException langUserException;

  /**
   * An exception that is already a NodePropertyError comes back as the same object and keeps its
   * own property. For example, wrap("filter", e) returns e itself when e is a NodePropertyError,
   * and otherwise a new wrapper tagged "filter".
   */
  public static NodePropertyError wrap(String property, LangUserException langUserException) {
    if (langUserException instanceof NodePropertyError) {
      return (NodePropertyError) langUserException;
    }
    else {
      // The wrapper reuses the error code from the inner exception's status info, so both report
      // the same code.
      return new NodePropertyWrapper(
          langUserException.getServerStatusInfo().getTableauErrorCode(), property, langUserException);
    }
  }

  /**
   * Convenience overload that takes the property name from the NodeProperty's property field;
   * nodeProperty must be non-null.
   */
  public static NodePropertyError wrap(NodeProperty nodeProperty, LangUserException langUserException) {
    return wrap(nodeProperty.property, langUserException);
  }

  protected NodePropertyWrapper(@Nonnull TableauErrorCode errorCode, String property, LangUserException langUserException) {
    super(errorCode, langUserException, property);
    this.langUserException = langUserException;
  }

  /**
   * Message id, plain and localized text, the unresolved message and additional information all
   * come from the wrapped exception rather than from this object's own superclass state.
   */
  @Override
  public String getMessageId() {
    return langUserException.getMessageId();
  }

  @Override
  public String getMessage() {
    return langUserException.getMessage();
  }

  @Override
  public String getMessage(Locale locale) {
    return langUserException.getMessage(locale);
  }

  @Override
  public ErrorMessage getUnresolvedErrorMessage() {
    return langUserException.getUnresolvedErrorMessage();
  }

  @Nullable
  @Override
  public Map<String, String> additionalInformation() {
    return langUserException.additionalInformation();
  }
}

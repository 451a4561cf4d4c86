/*
 * Lets any ExpressionUserException travel as an ExpressionPropertyError with source info attached.
 * wrap returns the exception unchanged when it already is one; otherwise it builds a wrapper whose
 * message accessors all delegate to the wrapped exception.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.exceptions.ErrorMessage;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

import jakarta.annotation.Nullable;

import java.util.Locale;
import java.util.Map;

/**
 * A wrapper for a {@link ExpressionUserException} that is not a {@link PropertyError} so that we can propagate a
 * {@link ExpressionPropertyError}.
 */
public class ExpressionPropertyWrapper extends ExpressionPropertyError {

    public final ExpressionUserException langUserException;

    public static ExpressionPropertyError wrap(final ExpressionSourceInfo sourceInfo,
            final ExpressionUserException langUserException) {
        // An existing property error keeps its own source info, and in that case the sourceInfo
        // argument is ignored.
        if (langUserException instanceof ExpressionPropertyError) {
            return (ExpressionPropertyError) langUserException;
        }
        else {
            return new ExpressionPropertyWrapper(sourceInfo, langUserException);
        }
    }

    /**
     * Because the constructor is protected, code outside this package and its subclasses must go
     * through wrap, which never wraps a property error a second time.
     */
    protected ExpressionPropertyWrapper(final ExpressionSourceInfo sourceInfo,
            final ExpressionUserException langUserException) {
        super(sourceInfo, langUserException);
        this.langUserException = langUserException;
    }

    /**
     * The message id, message text, unresolved message and additional information all come from
     * the wrapped exception, so the wrapper reports exactly what the original would.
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
    public String getMessage(final Locale l) {
        return langUserException.getMessage(l);
    }

    @Override
    public ErrorMessage getUnresolvedErrorMessage() {
        return langUserException.getUnresolvedErrorMessage();
    }

    @Override
    public @Nullable
    Map<String, String> additionalInformation() {
        return langUserException.additionalInformation();
    }
}

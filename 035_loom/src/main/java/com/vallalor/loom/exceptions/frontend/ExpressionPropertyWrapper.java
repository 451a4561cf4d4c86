/*
 * Adapts any LangUserException into an ExpressionPropertyError tied to an expression's source
 * info. The static wrap method returns an existing ExpressionPropertyError as it is and wraps
 * anything else. The wrapper then forwards the message id, both message forms, the unresolved
 * message and the additional information to the wrapped exception, so it differs from the original
 * only in type and source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ExpressionPropertyWrapper extends ExpressionPropertyError {
    public final LangUserException langUserException;

    /**
     * An argument that is already an ExpressionPropertyError comes back as the same object, and
     * errorCode and sourceInfo are then ignored, so errors are never wrapped twice.
     */
    public static ExpressionPropertyError wrap(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo sourceInfo, LangUserException langUserException) {
        if (langUserException instanceof ExpressionPropertyError)
            return (ExpressionPropertyError) langUserException;

        return new ExpressionPropertyWrapper(errorCode, sourceInfo, langUserException);
    }

    /**
     * Protected, so code outside this package and its subclasses must go through wrap; the wrapped
     * exception is also handed to the superclass.
     */
    protected ExpressionPropertyWrapper(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo sourceInfo, LangUserException langUserException) {
        super(errorCode, sourceInfo, langUserException);
        this.langUserException = langUserException;
    }

    /**
     * This override and those below delegate to the wrapped exception, so the id and text reported
     * come from it rather than from the error code given here.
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

/*
 * Carries a localized error raised from a user script together with the node property it applies
 * to, building its message from a bundle name, a message id and parameters.
 */
package com.vallalor.loom.plugin;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.exceptions.ErrorMessage;

import java.util.Locale;

/** Wrapper for when user script throws an exception. */
public class PluginExecutionException extends RuntimeException {
    /** Node property the error is reported on */
    public final String property;

    /** Error message */
    public final ErrorMessage errorMessage;

    protected PluginExecutionException(
            String property, String bundleName, String messageId, Object... params) {
        this.property = property;
        errorMessage = new ErrorMessage(new I18nString(bundleName, messageId), params);
    }

    @Override
    public String getMessage() {
        // The no-argument form always renders in US English; callers that need another language
        // use the overload below.
        return errorMessage.getLocString(Locale.US);
    }

    public String getMessage(Locale locale) {
        return errorMessage.getLocString(locale);
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}

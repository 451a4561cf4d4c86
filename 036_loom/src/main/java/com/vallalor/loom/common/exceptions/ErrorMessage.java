package com.vallalor.loom.common.exceptions;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.vallalor.loom.common.I18nString;

import java.util.Locale;

import javax.annotation.concurrent.Immutable;

/**
 * {@link ErrorMessage} represents an unresolved localized error string.
 * <p>
 * A message in a specific language can be requested via {@link #getLocString(Locale)}.
 */
@JsonSerialize(using = ErrorMessageSerializer.class)
@JsonDeserialize(using = ErrorMessageDeserializer.class)
@Immutable
public class ErrorMessage {
    /**
     * The internationalized message key (bundle and message id). It is written out by
     * {@link ErrorMessageSerializer} so that the message can be identified after serialization.
     */
    public final I18nString locMessage;
    private final Object[] params;

    /**
     * Constructs an ErrorMessage instance with locMessage and params.
     *
     * @param locMessage Internationalized message for this error.
     * @param params     Optional parameters for this message.
     */
    public ErrorMessage(I18nString locMessage, Object... params) {
        this.locMessage = locMessage;
        // With no params passed, Java supplies an empty array. The array is stored as given, not
        // copied.
        this.params = params;
    }

    /**
     * Returns the message.
     *
     * @return The message, formatted with the parameters.
     */
    public String getMessage() {
        // Resolution happens only when asked for, and params is handed over unchanged each time.
        return locMessage.getMessage(params);
    }

    /**
     * Returns the localized string.
     *
     * @param locale The locale to deliver the message in.
     * @return The localized message for the specified locale.
     */
    public String getLocString(Locale locale) {
        return locMessage.getMessage(locale, params);
    }

    /**
     * Returns the message parameters.
     *
     * @return The parameters used to format the message.
     */
    public Object[] getParams() {
        // Returns the stored array itself, not a copy.
        return params;
    }

}

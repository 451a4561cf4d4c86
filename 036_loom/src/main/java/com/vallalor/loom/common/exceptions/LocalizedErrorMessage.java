package com.vallalor.loom.common.exceptions;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.vallalor.loom.common.I18nString;

import java.util.Locale;

import javax.annotation.concurrent.Immutable;

/**
 * {@link LocalizedErrorMessage} represents an internationalized error message which has been translated into a specific 
 * language.
 *<p>
 * The message is returned as is for every locale; the original bundle and message id are kept.
 */
@JsonSerialize(using = ErrorMessageSerializer.class)
@JsonDeserialize(using = ErrorMessageDeserializer.class)
@Immutable
public class LocalizedErrorMessage extends ErrorMessage {
    /**
     * Fixed text in one language, returned for every locale.
     */
    private final String localizedMessage;

    /**
     * Constructs a {@link LocalizedErrorMessage} instance with {@code localizedMessage} and an empty parameter list.
     *
     * @param localizedMessage Localized message for this error.  This message is displayed in the given language.
     * @param bundle           The original internationalization key's bundle, captured for possible reuse.
     * @param originalMessageId The original internationalization key's message id, captured for possible reuse.
     */
    public LocalizedErrorMessage(String localizedMessage, String bundle, String originalMessageId) {
        // No params are passed, so the parent holds an empty array. The I18nString only preserves
        // bundle and id for re-serialization.
        super(new I18nString(bundle, originalMessageId));
        this.localizedMessage = localizedMessage;
    }

    @Override
    public String getMessage() {
        return localizedMessage;
    }

    @Override
    public String getLocString(Locale locale) {
        // The locale is ignored. The serializer calls this method, so serializing again writes the
        // same text and round trips stay stable.
        return localizedMessage;
    }
}

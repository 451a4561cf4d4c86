package com.vallalor.maestro.localization;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Looks up localized strings by bundle and message id.
 */
public interface ILocalizationService {
    /**
     * The message of the bundle in the locale, formatted with the params.
     */
    @Nonnull
    String getString(String bundleName, String messageId, Locale locale, Object... params);
}

package com.vallalor.loom.einsteingpt.copilot.adapter;

import com.vallalor.loom.contentservice.client.model.Localization;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/** Turns the client's locale string ("en_US", "fr-CA", "de") into the content service's localization. */
public final class LocalizationAdapter {
    static final Locale DEFAULT_LOCALE = Locale.US;

    private LocalizationAdapter() {
    }

    /**
     * A null, blank or unreadable locale falls back to en-US, so the assistant always answers in a
     * known language.
     */
    public static Localization fromLocaleString(String locale) {
        Locale parsed = StringUtils.isBlank(locale)
            ? DEFAULT_LOCALE : Locale.forLanguageTag(locale.trim().replace('_', '-'));
        if (parsed.getLanguage().isEmpty()) {
            parsed = DEFAULT_LOCALE;
        }
        return new Localization()
            .put("language", parsed.getLanguage())
            .put("locale", parsed.toLanguageTag());
    }
}

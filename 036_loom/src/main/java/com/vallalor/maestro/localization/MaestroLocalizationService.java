package com.vallalor.maestro.localization;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads messages from the resource bundles on the class path (bundleName.properties and its
 * locale variants) and formats them with {@link MessageFormat}. A message that no bundle holds
 * is given as its id followed by its params.
 */
public class MaestroLocalizationService implements ILocalizationService {
    private static final Logger LOGGER = LoggerFactory.getLogger(MaestroLocalizationService.class);

    @Override
    @Nonnull
    public String getString(String bundleName, String messageId, Locale locale, Object... params) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(bundleName, locale).getString(messageId);
        } catch (MissingResourceException e) {
            LOGGER.debug("No localized string {} in bundle {}", messageId, bundleName);
            if (params == null || params.length == 0) {
                return String.valueOf(messageId);
            }
            return messageId + ": " + Arrays.stream(params).map(String::valueOf).collect(Collectors.joining(", "));
        }
        return params == null || params.length == 0 ? pattern : new MessageFormat(pattern, locale).format(params);
    }
}

package com.vallalor.loom.common.security.errorsanitizer;

import com.vallalor.loom.rest.api.ErrorSanitizer;

import java.util.List;
import java.util.Locale;

/**
 * Runs every configured sanitizer over the message, in order; with none, the message stays as it is.
 */
public class CompositeSanitizer implements ErrorSanitizer {
    private final List<ErrorSanitizer> sanitizers;

    public CompositeSanitizer(List<ErrorSanitizer> sanitizers) {
        this.sanitizers = sanitizers == null ? List.of() : List.copyOf(sanitizers);
    }

    @Override
    public String sanitize(String message, Locale locale) {
        String sanitized = message;
        for (ErrorSanitizer sanitizer : sanitizers) {
            sanitized = sanitizer.sanitize(sanitized, locale);
        }
        return sanitized;
    }
}

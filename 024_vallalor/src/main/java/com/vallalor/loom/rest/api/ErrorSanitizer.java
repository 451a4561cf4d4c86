package com.vallalor.loom.rest.api;

import java.util.Locale;

/**
 * Removes details that must not reach the client (such as local paths) from an error message
 * before it is returned.
 */
public interface ErrorSanitizer {
    String sanitize(String message, Locale locale);
}

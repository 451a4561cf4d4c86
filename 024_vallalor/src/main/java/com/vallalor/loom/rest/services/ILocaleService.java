package com.vallalor.loom.rest.services;

/**
 * Returns the locale code as a String, not a java.util.Locale.
 */
public interface ILocaleService {
    /**
     * This method retrieves the user's OS locale and returns it as a String.
     *
     * @return a {@link String} containing the user's OS locale code.
     */
    String getOsUserLocale();
}

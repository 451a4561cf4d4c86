/*
 * Reports the JVM's default formatting locale as its language and country joined by an underscore.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.loom.rest.services.ILocaleService;

import java.util.Locale;

public class LocaleService implements ILocaleService {

    @Override
    public String getOsUserLocale() {
        Locale formatLocale = Locale.getDefault(Locale.Category.FORMAT);
        String userLocaleLanguage = formatLocale.getLanguage();
        String userLocaleCountry = formatLocale.getCountry();
        // For example en_US; a locale without a country gives a trailing underscore, as in en_.
        return String.format("%s_%s", userLocaleLanguage, userLocaleCountry);
    }
}

/*
 * Picks the text and formatter locale strings for a request: web edit sessions take them from the
 * session's user, and every other session type takes them from application settings. Legacy
 * language codes are normalized to language_COUNTRY text locales through a fixed lookup.
 */
package com.vallalor.loom.rest.api.locale;

import com.vallalor.loom.rest.api.configuration.SessionInfoProvider;
import com.vallalor.loom.rest.api.configuration.WebEditSessionInfoProvider;
import com.vallalor.loom.rest.spring.MaestroAppConfigurationProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleUtilities {
  
    /**
     * Builds the lookup on every call. A bare language code maps to one default region, for
     * example "pt" gives "pt_BR", while full codes map to themselves. Any unlisted code, including
     * null, yields null.
     */
    public static String mapLegacyLanguageToTextLocale(String legacyLanguage) {
        Map<String, String> legacyLanguageToTextLocaleMap = new HashMap<String, String>(){{
            put("de", "de_DE");
            put("en", "en_US");
            put("es", "es_ES");
            put("ga", "ga_IE");
            put("fr", "fr_FR");
            put("it", "it_IT");
            put("ja", "ja_JP");
            put("ko", "ko_KR");
            put("pt", "pt_BR");
            put("sv", "sv_SE");
            put("th", "th_TH");
            put("zh", "zh_CN");
            put("nl", "nl_NL");
            put("de_DE", "de_DE");
            put("en_GB", "en_GB");
            put("en_US", "en_US");
            put("es_ES", "es_ES");
            put("ga_IE", "ga_IE");
            put("fr_CA", "fr_CA");
            put("fr_FR", "fr_FR");
            put("it_IT", "it_IT");
            put("ja_JP", "ja_JP");
            put("ko_KR", "ko_KR");
            put("pt_BR", "pt_BR");
            put("sv_SE", "sv_SE");
            put("th_TH", "th_TH");
            put("zh_CN", "zh_CN");
            put("zh_TW", "zh_TW");
            put("nl_NL", "nl_NL");
        }};
        return legacyLanguageToTextLocaleMap.get(legacyLanguage);
    }

    public static String getCorrectTextLocale(
        MaestroAppConfigurationProperties.AppSettings configurationPropertiesAppSettings,
        SessionInfoProvider sessionInfoProvider,
        Locale browserRequestLocale) {
       
        // Only a WebEditSessionInfoProvider triggers the per-user path; instanceof yields false
        // for a null provider, which then falls back to the settings.
        boolean isWebEditSession = sessionInfoProvider instanceof WebEditSessionInfoProvider;
        if(isWebEditSession) {
            // The user's language passes through the legacy mapping, so "en" becomes "en_US" and
            // an unmapped value returns null.
            return LocaleUtilities.mapLegacyLanguageToTextLocale(
                sessionInfoProvider.getSessionInfoResponse(browserRequestLocale).getSessionInfo().getUser().getLanguage()
            );
        } else {
            return configurationPropertiesAppSettings.getTextLocale();
        }
    }

    public static String getCorrectFormattersLocale(
        MaestroAppConfigurationProperties.AppSettings configurationPropertiesAppSettings,
        SessionInfoProvider sessionInfoProvider,
        Locale locale) {
        
        boolean isWebEditSession = sessionInfoProvider instanceof WebEditSessionInfoProvider;
        if(isWebEditSession) {
            // Unlike the text locale, the user's locale string is returned without any mapping.
            return sessionInfoProvider.getSessionInfoResponse(locale).getSessionInfo().getUser().getLocale();
        } else {
            return configurationPropertiesAppSettings.getFormattersLocale();
        }
    }

}

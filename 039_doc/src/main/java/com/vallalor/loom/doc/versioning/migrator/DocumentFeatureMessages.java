/*
 * Builds the localized not-supported messages attached to document features. Base messages are
 * gathered per locale: one empty en_US entry for v1 feature ids, or sixteen entries read from the
 * loomDocFmtResourceBundle bundle. formatMessages then merges each base message with that locale's
 * notSupportMsgFormat pattern and a release version into a locale::message line, which
 * splitLocalizedMessage can take apart again. Bundle lookups use the Locale that the locales map
 * holds for each key.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DocumentFeatureMessages {
    /**
     * Key of the per-locale format pattern that receives a base message and a version string.
     */
    private static final String MESSAGE_FORMAT_ID = "notSupportMsgFormat";
    /**
     * Joins a locale key to its message in formatted lines, and splitLocalizedMessage splits on it
     * again; a message that contains it would split into more than two parts.
     */
    private static final String LOCALE_MSG_SEPARATOR = "::";
    public static final String LOCALE_en_US = "en_US";
    public static final String LOCALE_de_DE = "de_DE";
    public static final String LOCALE_en_GB = "en_GB";
    public static final String LOCALE_es_ES = "es_ES";
    public static final String LOCALE_fr_CA = "fr_CA";
    public static final String LOCALE_fr_FR = "fr_FR";
    public static final String LOCALE_ga_IE = "ga_IE";
    public static final String LOCALE_it_IT = "it_IT";
    public static final String LOCALE_ja_JP = "ja_JP";
    public static final String LOCALE_ko_KR = "ko_KR";
    public static final String LOCALE_pt_BR = "pt_BR";
    public static final String LOCALE_sv_SE = "sv_SE";
    public static final String LOCALE_th_TH = "th_TH";
    public static final String LOCALE_zh_CN = "zh_CN";
    public static final String LOCALE_zh_TW = "zh_TW";
    public static final String LOCALE_nl_NL = "nl_NL";

    /**
     * Unmodifiable after the static block. Maps each of the sixteen locale keys to a Locale built
     * from its language and country halves, e.g. fr_CA to fr and CA.
     */
    public static final Map<String, Locale> locales;

    static {
        Map<String, Locale> localesMap = new HashMap<>();
        localesMap.put(LOCALE_en_US, new Locale("en", "US"));
        localesMap.put(LOCALE_de_DE, new Locale("de", "DE"));
        localesMap.put(LOCALE_en_GB, new Locale("en", "GB"));
        localesMap.put(LOCALE_es_ES, new Locale("es", "ES"));
        localesMap.put(LOCALE_fr_CA, new Locale("fr", "CA"));
        localesMap.put(LOCALE_fr_FR, new Locale("fr", "FR"));
        localesMap.put(LOCALE_ga_IE, new Locale("ga", "IE"));
        localesMap.put(LOCALE_it_IT, new Locale("it", "IT"));
        localesMap.put(LOCALE_ja_JP, new Locale("ja", "JP"));
        localesMap.put(LOCALE_ko_KR, new Locale("ko", "KR"));
        localesMap.put(LOCALE_pt_BR, new Locale("pt", "BR"));
        localesMap.put(LOCALE_sv_SE, new Locale("sv", "SE"));
        localesMap.put(LOCALE_th_TH, new Locale("th", "TH"));
        localesMap.put(LOCALE_zh_CN, new Locale("zh", "CN"));
        localesMap.put(LOCALE_zh_TW, new Locale("zh", "TW"));
        localesMap.put(LOCALE_nl_NL, new Locale("nl", "NL"));
        locales = Collections.unmodifiableMap(localesMap);
    }

    /**
     * Reverses formatMessages, so "de_DE::text" becomes [de_DE, text]. The two-part assert runs
     * only with assertions enabled. Because String.split drops trailing empty strings, a line
     * ending in the separator yields one element, and reading strs[1] then throws.
     */
    public static List<String> splitLocalizedMessage(String msg) {
        String[] strs = msg.split(LOCALE_MSG_SEPARATOR);
        assert strs.length == 2;
        return ImmutableList.of(strs[0], strs[1]);
    }

    /**
     * For document.v1.DisplaySettings this returns a one-entry immutable map; for
     * node.v2019_2_3.DuplicateColumn it performs sixteen bundle lookups.
     */
    public static Map<String, String> getBaseMessages(String documentFeatureId) {
        // v1 features get a single empty en_US base message.
        if (isV1DocumentFeatureId(documentFeatureId)) {
            return ImmutableMap.of(LOCALE_en_US, "");
        }
        return getLocalizedBaseMessages(documentFeatureId);
    }

    /**
     * Returns a mutable HashMap, so its iteration order, and therefore the order of formatted
     * messages, is not tied to the put order below.
     */
    public static Map<String, String> getLocalizedBaseMessages(String documentFeatureId) {
        Map<String, String> baseMessages = new HashMap<>();
        baseMessages.put(LOCALE_en_US, getMessageFromResourceBundle(documentFeatureId, LOCALE_en_US));
        baseMessages.put(LOCALE_de_DE, getMessageFromResourceBundle(documentFeatureId, LOCALE_de_DE));
        baseMessages.put(LOCALE_en_GB, getMessageFromResourceBundle(documentFeatureId, LOCALE_en_GB));
        baseMessages.put(LOCALE_es_ES, getMessageFromResourceBundle(documentFeatureId, LOCALE_es_ES));
        baseMessages.put(LOCALE_fr_CA, getMessageFromResourceBundle(documentFeatureId, LOCALE_fr_CA));
        baseMessages.put(LOCALE_fr_FR, getMessageFromResourceBundle(documentFeatureId, LOCALE_fr_FR));
        baseMessages.put(LOCALE_ga_IE, getMessageFromResourceBundle(documentFeatureId, LOCALE_ga_IE));
        baseMessages.put(LOCALE_it_IT, getMessageFromResourceBundle(documentFeatureId, LOCALE_it_IT));
        baseMessages.put(LOCALE_ja_JP, getMessageFromResourceBundle(documentFeatureId, LOCALE_ja_JP));
        baseMessages.put(LOCALE_ko_KR, getMessageFromResourceBundle(documentFeatureId, LOCALE_ko_KR));
        baseMessages.put(LOCALE_pt_BR, getMessageFromResourceBundle(documentFeatureId, LOCALE_pt_BR));
        baseMessages.put(LOCALE_sv_SE, getMessageFromResourceBundle(documentFeatureId, LOCALE_sv_SE));
        baseMessages.put(LOCALE_th_TH, getMessageFromResourceBundle(documentFeatureId, LOCALE_th_TH));
        baseMessages.put(LOCALE_zh_CN, getMessageFromResourceBundle(documentFeatureId, LOCALE_zh_CN));
        baseMessages.put(LOCALE_zh_TW, getMessageFromResourceBundle(documentFeatureId, LOCALE_zh_TW));
        baseMessages.put(LOCALE_nl_NL, getMessageFromResourceBundle(documentFeatureId, LOCALE_nl_NL));
        return baseMessages;
    }

    /**
     * The dots on both sides keep an id such as node.v10.X from matching.
     */
    private static boolean isV1DocumentFeatureId(String documentFeatureId) {
        // e.g. document.v1.DisplaySettings
        return documentFeatureId.contains(".v1.");
    }

    /**
     * Produces one line per base message entry, in the map's iteration order. For each locale, the
     * format pattern is read from the bundle and filled with the base message as the first
     * argument and the version string as the second. The result is then prefixed with the locale
     * key and the separator.
     */
    public static List<String> formatMessages(Map<String, String> baseMessages,
                                              MaestroSoftwareVersion releasedSoftwareVersion) {
        // Fires only with assertions enabled; otherwise an empty map returns an empty list.
        assert baseMessages.size() > 0;
        List<String> messages = new ArrayList<>();
        for (Map.Entry<String, String> entry : baseMessages.entrySet()) {
            String locale = entry.getKey();
            String baseMsg = entry.getValue();
            // The message format string comes from this instance's resource bundle.
            String msgFormat = getMessageFromResourceBundle(MESSAGE_FORMAT_ID, locale);
            String notSupportMsg = formatMessage(baseMsg, msgFormat, releasedSoftwareVersion);
            messages.add(String.format("%s%s%s", locale, LOCALE_MSG_SEPARATOR, notSupportMsg));
        }
        return messages;
    }

    private static String getMessageFromResourceBundle(String stringId, String locale) {
        // A new I18nString is built for each lookup, so formatMessages creates one per locale on
        // every call.
        return new I18nString("loomDocFmtResourceBundle", stringId).getString(locales.get(locale));
    }

    private static String formatMessage(String baseMsg, String msgFormat,
                                        MaestroSoftwareVersion releasedSoftwareVersion) {
        // A pattern with more than two specifiers throws MissingFormatArgumentException; extra
        // arguments are ignored.
        return String.format(msgFormat, baseMsg, releasedSoftwareVersion.getVersionString());
    }

    @VisibleForTesting
    public static String getLocaleMsgSeparator() {
        return LOCALE_MSG_SEPARATOR;
    }
}

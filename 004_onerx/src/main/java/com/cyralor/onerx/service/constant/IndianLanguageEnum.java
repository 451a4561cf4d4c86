/*
 * Maps language codes to constants and display names, with lookups that ignore case and
 * surrounding spaces. A code index built once at class load backs fromCode, and isValidCode and
 * displayNameOf both reuse it. The list helpers normalise, check or translate many codes by
 * calling those single-code methods.
 */
package com.cyralor.onerx.service.constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Indian languages with their language codes and display names. Centralising these
 * here keeps validation and display-name resolution in one place.
 */
public enum IndianLanguageEnum {
    ENGLISH("en", "English"),
    HINDI("hi", "Hindi"),
    BENGALI("bn", "Bengali"),
    MARATHI("mr", "Marathi"),
    TELUGU("te", "Telugu"),
    TAMIL("ta", "Tamil"),
    GUJARATI("gu", "Gujarati"),
    URDU("ur", "Urdu"),
    KANNADA("kn", "Kannada"),
    ODIA("or", "Odia"),
    MALAYALAM("ml", "Malayalam"),
    PUNJABI("pa", "Punjabi"),
    ASSAMESE("as", "Assamese"),
    MAITHILI("mai", "Maithili"),
    SANTALI("sat", "Santali"),
    KASHMIRI("ks", "Kashmiri"),
    NEPALI("ne", "Nepali"),
    SINDHI("sd", "Sindhi"),
    DOGRI("doi", "Dogri"),
    KONKANI("kok", "Konkani"),
    MANIPURI("mni", "Manipuri"),
    BODO("brx", "Bodo"),
    SANSKRIT("sa", "Sanskrit");

    /**
     * Lower-case codes of two or three letters; lookups match only because normaliseCode brings
     * input to this same lower-case form.
     */
    private final String code;
    private final String displayName;

    IndianLanguageEnum(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Declared after the constants, so values() is already filled when buildIndex runs during
     * class initialisation; the map is unmodifiable and keeps declaration order.
     */
    private static final Map<String, IndianLanguageEnum> BY_CODE = buildIndex();

    private static Map<String, IndianLanguageEnum> buildIndex() {
        Map<String, IndianLanguageEnum> index = new LinkedHashMap<>();
        for (IndianLanguageEnum lang : values()) {
            index.put(lang.code, lang);
        }
        return Collections.unmodifiableMap(index);
    }

    /**
     * Null becomes an empty string rather than failing, and " HI " becomes "hi"; Locale.ROOT keeps
     * lower-casing the same whatever the default locale is.
     */
    public static String normaliseCode(String languageCode) {
        return org.apache.commons.lang3.StringUtils.trimToEmpty(languageCode).toLowerCase(Locale.ROOT);
    }

    /**
     * Blank or null input returns null before the lookup, and an unknown code such as "xx" also
     * returns null.
     */
    public static IndianLanguageEnum fromCode(String languageCode) {
        if (org.apache.commons.lang3.StringUtils.isBlank(languageCode)) {
            return null;
        }
        return BY_CODE.get(normaliseCode(languageCode));
    }

    public static boolean isValidCode(String languageCode) {
        return fromCode(languageCode) != null;
    }

    public static String displayNameOf(String languageCode) {
        IndianLanguageEnum lang = fromCode(languageCode);
        return lang == null ? null : lang.getDisplayName();
    }

    /** Lower-cases, trims and de-duplicates (preserving order) a list of language codes, skipping blanks. */
    public static List<String> normaliseCodes(List<String> languageCodes) {
        // The LinkedHashSet drops repeats while keeping first-seen order, so ["HI", " hi", "",
        // "ta"] gives ["hi", "ta"]; codes are not checked against the enum here.
        Set<String> seen = new LinkedHashSet<>();
        if (languageCodes != null) {
            for (String code : languageCodes) {
                if (org.apache.commons.lang3.StringUtils.isNotBlank(code)) {
                    seen.add(normaliseCode(code));
                }
            }
        }
        return new ArrayList<>(seen);
    }

    /** Returns the codes that are not recognised Indian language codes. */
    public static List<String> invalidCodes(List<String> languageCodes) {
        // Entries are returned as given, not normalised, and null or blank entries count as
        // invalid; a null list gives an empty list.
        List<String> invalid = new ArrayList<>();
        if (languageCodes != null) {
            for (String code : languageCodes) {
                if (!isValidCode(code)) {
                    invalid.add(code);
                }
            }
        }
        return invalid;
    }

    /** Resolves a comma-separated list of language codes to display names, skipping unknown codes. */
    public static List<String> displayNamesOf(String commaSeparatedCodes) {
        List<String> names = new ArrayList<>();
        if (org.apache.commons.lang3.StringUtils.isBlank(commaSeparatedCodes)) {
            return names;
        }
        // Each piece goes through displayNameOf, which trims it, so "hi, ta,xx" gives ["Hindi",
        // "Tamil"]; repeats are kept, so "hi,hi" gives two entries.
        for (String code : commaSeparatedCodes.split(",")) {
            String name = displayNameOf(code);
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }
}

/*
 * Maps free-form language names and tags onto IndianLanguageEnum codes and answers whether a
 * doctor speaks a language, falling back to a vendor default and then to English. A static lookup
 * table is filled once at class load from each constant's code, name and display name, plus extra
 * spellings. normalize reduces its input to lowercase letters before the lookup. The set-returning
 * methods keep first-seen order and drop duplicates.
 */
package com.cyralor.onerx.service.util;

import com.cyralor.onerx.service.constant.IndianLanguageEnum;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class LanguageNormalizer {

    public static final String DEFAULT_LANGUAGE = IndianLanguageEnum.ENGLISH.getCode();

    private static final Map<String, String> ALIASES = new HashMap<>();

    static {
        for (IndianLanguageEnum language : IndianLanguageEnum.values()) {
            ALIASES.put(language.getCode(), language.getCode());
            // Names and display names are stored under key(), which lowercases them and removes
            // every non-letter, matching how normalize reduces its input. A later put for the same
            // key replaces the earlier one.
            ALIASES.put(key(language.name()), language.getCode());
            ALIASES.put(key(language.getDisplayName()), language.getCode());
        }
        alias(IndianLanguageEnum.ENGLISH, "eng");
        alias(IndianLanguageEnum.HINDI, "hin");
        alias(IndianLanguageEnum.TAMIL, "tam");
        alias(IndianLanguageEnum.TELUGU, "tel");
        alias(IndianLanguageEnum.KANNADA, "kan");
        alias(IndianLanguageEnum.MALAYALAM, "mal");
        alias(IndianLanguageEnum.MARATHI, "mar");
        alias(IndianLanguageEnum.BENGALI, "ben", "bangla");
        alias(IndianLanguageEnum.GUJARATI, "guj", "gujurati");
        alias(IndianLanguageEnum.ODIA, "ori", "odiya", "oriya");
        alias(IndianLanguageEnum.PUNJABI, "pan", "panjabi");
        alias(IndianLanguageEnum.URDU, "urd");
        alias(IndianLanguageEnum.ASSAMESE, "asm");
    }

    private LanguageNormalizer() {}

    private static void alias(final IndianLanguageEnum language, final String... names) {
        for (String name : names) {
            ALIASES.put(name, language.getCode());
        }
    }

    private static String key(final String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }

    public static Optional<String> normalize(final String raw) {
        if (StringUtils.isBlank(raw)) {
            return Optional.empty();
        }
        // Only the part before the first '-' or '_' is looked up, so a tag such as xx-YY or xx_YY
        // is reduced to xx, and any remaining non-letters are then stripped.
        String key = raw.trim().toLowerCase(Locale.ROOT).split("[-_]", 2)[0].replaceAll("[^a-z]", "");
        return Optional.ofNullable(ALIASES.get(key));
    }

    public static String normalizeOrDefault(final String raw, final String vendorDefault) {
        // orElseGet defers the fallback, so the vendor default is normalized only when raw fails.
        // If both fail, the result is DEFAULT_LANGUAGE.
        return normalize(raw).orElseGet(() -> normalize(vendorDefault).orElse(DEFAULT_LANGUAGE));
    }

    public static Set<String> codesOf(final String commaSeparatedCodes) {
        Set<String> codes = new LinkedHashSet<>();
        if (StringUtils.isNotBlank(commaSeparatedCodes)) {
            // Values reach fromCode as split, without trimming. Values it does not recognise are
            // skipped, and a null or blank input gives an empty set.
            for (String value : commaSeparatedCodes.split(",")) {
                IndianLanguageEnum language = IndianLanguageEnum.fromCode(value);
                if (language != null) {
                    codes.add(language.getCode());
                }
            }
        }
        return codes;
    }

    public static String displayName(final String code) {
        String name = IndianLanguageEnum.displayNameOf(code);
        return name != null ? name : code;
    }

    public static Set<String> languagesOrDefault(final Collection<String> doctorLanguages, final String vendorDefault) {
        if (doctorLanguages == null || doctorLanguages.isEmpty()) {
            // Doctor languages, when present, are copied as given without normalization. Otherwise
            // the set holds only the normalized vendor default, or English.
            return Collections.singleton(normalizeOrDefault(null, vendorDefault));
        }
        return new LinkedHashSet<>(doctorLanguages);
    }

    public static boolean speaks(final Collection<String> doctorLanguages, final String vendorDefault,
            final String... wanted) {
        Set<String> spoken = languagesOrDefault(doctorLanguages, vendorDefault);
        for (String code : wanted) {
            // Matching is exact against the set, so wanted values must already be codes. With no
            // wanted values the result is false.
            if (StringUtils.isNotBlank(code) && spoken.contains(code)) {
                return true;
            }
        }
        return false;
    }
}

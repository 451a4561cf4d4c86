package com.cyralor.onerx.service.constant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Canonical list of Indian states and union territories. The enum name is the
 * internal code; the display name is the user facing proper name. Callers may
 * also pass historic or loose variants (for example "Orissa" or "Tamilnadu")
 * which are resolved through the alias list.
 */
public enum IndianStateEnum {
    ANDHRA_PRADESH("Andhra Pradesh"),
    ARUNACHAL_PRADESH("Arunachal Pradesh"),
    ASSAM("Assam"),
    BIHAR("Bihar"),
    CHHATTISGARH("Chhattisgarh", "Chattisgarh"),
    GOA("Goa"),
    GUJARAT("Gujarat"),
    HARYANA("Haryana"),
    HIMACHAL_PRADESH("Himachal Pradesh"),
    JHARKHAND("Jharkhand"),
    KARNATAKA("Karnataka"),
    KERALA("Kerala"),
    MADHYA_PRADESH("Madhya Pradesh"),
    MAHARASHTRA("Maharashtra"),
    MANIPUR("Manipur"),
    MEGHALAYA("Meghalaya"),
    MIZORAM("Mizoram"),
    NAGALAND("Nagaland"),
    ODISHA("Odisha", "Orissa"),
    PUNJAB("Punjab"),
    RAJASTHAN("Rajasthan"),
    SIKKIM("Sikkim"),
    TAMIL_NADU("Tamil Nadu", "Tamilnadu"),
    TELANGANA("Telangana"),
    TRIPURA("Tripura"),
    UTTAR_PRADESH("Uttar Pradesh"),
    UTTARAKHAND("Uttarakhand", "Uttaranchal"),
    WEST_BENGAL("West Bengal"),

    // Union territories
    ANDAMAN_AND_NICOBAR_ISLANDS("Andaman and Nicobar Islands", "Andaman & Nicobar Islands"),
    CHANDIGARH("Chandigarh"),
    DADRA_AND_NAGAR_HAVELI_AND_DAMAN_AND_DIU(
        "Dadra and Nagar Haveli and Daman and Diu",
        "Dadra and Nagar Haveli",
        "Daman and Diu",
        "Dadra & Nagar Haveli and Daman & Diu"
    ),
    DELHI("Delhi", "NCT of Delhi", "New Delhi"),
    JAMMU_AND_KASHMIR("Jammu and Kashmir", "Jammu & Kashmir"),
    LADAKH("Ladakh"),
    LAKSHADWEEP("Lakshadweep"),
    PUDUCHERRY("Puducherry", "Pondicherry");

    private final String displayName;
    private final String[] aliases;

    IndianStateEnum(String displayName, String... aliases) {
        this.displayName = displayName;
        this.aliases = aliases;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String[] getAliases() {
        return aliases;
    }

    /** Built once: every enum name, display name and alias maps to its state. */
    private static final Map<String, IndianStateEnum> BY_NORMALISED_NAME = buildIndex();

    /**
     * Later puts replace earlier ones, so a normalised key shared by two states would resolve to
     * the later one. Within one state, the name, display name and aliases often reduce to one key.
     * ANDAMAN_AND_NICOBAR_ISLANDS, "Andaman and Nicobar Islands" and "Andaman & Nicobar Islands"
     * all become ANDAMANANDNICOBARISLANDS.
     */
    private static Map<String, IndianStateEnum> buildIndex() {
        Map<String, IndianStateEnum> index = new LinkedHashMap<>();
        for (IndianStateEnum state : values()) {
            index.put(normalise(state.name()), state);
            index.put(normalise(state.displayName), state);
            for (String alias : state.aliases) {
                index.put(normalise(alias), state);
            }
        }
        return Collections.unmodifiableMap(index);
    }

    /** Upper-cased form with '&' spelled as AND and all non-letters stripped, for tolerant matching. */
    private static String normalise(String value) {
        // '&' must become AND before non-letters are stripped. Otherwise "Jammu & Kashmir" would
        // give JAMMUKASHMIR and miss JAMMUANDKASHMIR. Accented letters are stripped too.
        return StringUtils.trimToEmpty(value)
            .toUpperCase(Locale.ROOT)
            .replace("&", "AND")
            .replaceAll("[^A-Z]", "");
    }

    /**
     * Resolves the supplied state value to its enum constant. Returns null when
     * the value is blank or does not match any known state.
     */
    public static IndianStateEnum fromValue(String state) {
        if (StringUtils.isBlank(state)) {
            return null;
        }
        // Case, spacing, punctuation and '&' versus "and" are all ignored, so "new-delhi" gives
        // NEWDELHI and resolves to DELHI.
        return BY_NORMALISED_NAME.get(normalise(state));
    }

    /**
     * Returns the proper user facing name for the supplied state value, or null
     * when the value does not match any known state.
     */
    public static String displayNameOf(String state) {
        IndianStateEnum matched = fromValue(state);
        return matched == null ? null : matched.getDisplayName();
    }
}

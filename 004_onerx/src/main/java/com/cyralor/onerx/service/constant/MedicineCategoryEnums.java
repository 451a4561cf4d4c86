/*
 * Lists medicine categories, each with a label and a sop page file name. Incoming labels are
 * matched to them case-insensitively to test existence or build a full sop address.
 */
package com.cyralor.onerx.service.constant;

import software.amazon.awssdk.utils.StringUtils;

public enum MedicineCategoryEnums {
    INSULIN_INJECTABLES("Insulin Injectables", "insulin.html"),
    AKIDHA("AKIDHA", "akhida.html"),
    EKINCARE_DIAGNOSTIC("ekincare-diagnostic", "ekincare-diagnostic.html"),
    TRUEMEDS("Truemeds", "truemeds.html"),
    AMAZON("amazon", "amazon.html"),
    ZEPTO("zepto", "zepto.html"),
    PLATINUMRX("platinumrx", "platinumrx.html"),
    WELLNESS_FOREVER("wellness_forever", "wellness_forever.html");

    /**
     * Prefix that getSopUrl puts before each constant's sop file name.
     */
    private static final String CDN_ASSETS_SOP = "https://cdn.carewell.example/assets/sop/";

    /**
     * Label used for matching, separate from the constant name returned by name().
     */
    private final String name;
    private final String sop;

    MedicineCategoryEnums(String name, String sop) {
        this.name = name;
        this.sop = sop;
    }

    public String getName() {
        return name;
    }

    public String getSop() {
        return sop;
    }

    /**
     * Compares against the label, not the constant name: "insulin injectables" exists,
     * "INSULIN_INJECTABLES" does not; blank or null input gives false.
     */
    public static boolean exist(final String name) {
        if (StringUtils.isBlank(name)) {
            return false;
        }

        for (final MedicineCategoryEnums value : MedicineCategoryEnums.values()) {
            if (value.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the prefix plus the matched file name, so "TRUEMEDS" yields the prefix followed by
     * "truemeds.html"; blank or unmatched labels give null.
     */
    public static String getSopUrl(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        for (final MedicineCategoryEnums category : MedicineCategoryEnums.values()) {
            if (category.getName().equalsIgnoreCase(name)) {
                return CDN_ASSETS_SOP + category.getSop();
            }
        }
        return null;
    }

}

/*
 * Defines five age bands, each carrying a label and an age-range text for display.
 */
package com.cyralor.onerx.service.constant;

public enum AgeGroup {
    INFANT02("Infant", "0-2 Years"),
    CHILD212("Child", "2-12 Years"),
    ADOLESCENT1218("Adolescent", "12-18 Years"),
    ADULT1865("Adult", "18-65 Years"),
    ELDERLY65PLUS("Elderly", "65+ Years");

    private final String displayName;
    private final String displayAge;

    AgeGroup(String displayName, String displayAge) {
        this.displayName = displayName;
        this.displayAge = displayAge;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayAge() {
        return displayAge;
    }

    @Override
    public String toString() {
        // Joins both texts with no space, so INFANT02 prints as "Infant(0-2 Years)".
        return displayName + "(" + displayAge + ")";
    }
}

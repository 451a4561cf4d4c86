/*
 * Carries a summary made of string window bounds, integer counts, a flag and a nested list of
 * VendorCoverage entries, each bound by Jackson to a JSON key of the same name.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Lombok's equals and hashCode cover every field, so two instances match only when their behind
 * lists hold equal VendorCoverage elements in the same order.
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
@Builder
public class RollupCoverage {
    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("windowFrom")
    private String windowFrom;

    @JsonProperty("windowTo")
    private String windowTo;

    @JsonProperty("nextNightFrom")
    private String nextNightFrom;

    /**
     * The int and boolean fields fall back to 0 and false when absent from JSON or unset on the
     * builder, while the string and list fields stay null.
     */
    @JsonProperty("nightDays")
    private int nightDays;

    @JsonProperty("vendors")
    private int vendors;

    @JsonProperty("paidVendors")
    private int paidVendors;

    @JsonProperty("behind")
    private List<VendorCoverage> behind;

    @JsonProperty("storeOff")
    private boolean storeOff;
}

/*
 * Describes one vendor's entry with string identifiers, a counted-through value, a list of missing
 * days and a problem text, all bound by Jackson to same-named JSON keys.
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
 * Every field is a reference type, so a key that is absent from JSON or left unset on the builder
 * yields null.
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
@Builder
public class VendorCoverage {
    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("vendorName")
    private String vendorName;

    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("countedThrough")
    private String countedThrough;

    /**
     * Absent input gives null here rather than an empty list, and equality compares the list
     * element by element in order.
     */
    @JsonProperty("missingDays")
    private List<String> missingDays;

    @JsonProperty("problem")
    private String problem;
}

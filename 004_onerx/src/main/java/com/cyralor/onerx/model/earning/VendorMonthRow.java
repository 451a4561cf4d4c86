/*
 * Flat, JSON-serialized summary of one vendor month that carries counts and a total payout instead
 * of nested doctor data; Lombok supplies accessors, builder and constructors.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VendorMonthRow {
    /**
     * Each JsonProperty pins the output key to the field's current name, so renaming a field keeps
     * the old JSON key only if its annotation is left unchanged.
     */
    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("vendorName")
    private String vendorName;

    @JsonProperty("rateDescription")
    private String rateDescription;

    @JsonProperty("rateSet")
    private boolean rateSet;

    @JsonProperty("notCounted")
    private boolean notCounted;

    @JsonProperty("paid")
    private boolean paid;

    /**
     * A count of doctors, not the doctor list that VendorMonth holds.
     */
    @JsonProperty("doctors")
    private int doctors;

    @JsonProperty("approvedCount")
    private int approvedCount;

    @JsonProperty("videoCount")
    private int videoCount;

    @JsonProperty("rejectedCount")
    private int rejectedCount;

    @JsonProperty("countedThrough")
    private String countedThrough;

    /**
     * BigDecimal keeps the amount exact; it is null when never set.
     */
    @JsonProperty("payout")
    private BigDecimal payout;
}

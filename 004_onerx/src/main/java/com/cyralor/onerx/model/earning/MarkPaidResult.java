/*
 * Result holding a year-month key, a vendor name, paid-doctor and approved counts, and a payout,
 * bound to JSON under the same names.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@lombok.Data
@lombok.Builder
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
public class MarkPaidResult {

    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("vendorName")
    private String vendorName;

    @JsonProperty("doctorsPaid")
    private int doctorsPaid;

    @JsonProperty("approvedCount")
    private int approvedCount;

    /**
     * BigDecimal keeps the payout exact instead of binary floating point.
     */
    @JsonProperty("payout")
    private BigDecimal payout;
}

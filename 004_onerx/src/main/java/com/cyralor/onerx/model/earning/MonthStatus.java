/*
 * Status of one month for JSON output: paid flag and payer, doctor and vendor counts, approved and
 * rejected counts, payout, and whether marking paid is allowed.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@lombok.Data
@lombok.Builder
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
public class MonthStatus {

    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("paid")
    private boolean paid;

    @JsonProperty("paidBy")
    private String paidBy;

    @JsonProperty("doctors")
    private int doctors;

    @JsonProperty("vendors")
    private int vendors;

    @JsonProperty("approvedCount")
    private int approvedCount;

    @JsonProperty("rejectedCount")
    private int rejectedCount;

    /**
     * BigDecimal keeps the payout exact.
     */
    @JsonProperty("payout")
    private BigDecimal payout;

    @JsonProperty("countedThrough")
    private String countedThrough;

    @JsonProperty("canMarkPaid")
    private boolean canMarkPaid;

    @JsonProperty("blockedReason")
    private String blockedReason;

    /**
     * This is a single String, not a list, so whoever fills it decides how multiple vendors are
     * joined.
     */
    @JsonProperty("unreadableVendors")
    private String unreadableVendors;
}

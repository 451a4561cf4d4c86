package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.List;

/**
 * Full breakdown of one doctor's earnings for one month.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DoctorEarningBreakdown {

    /** Person key for this doctor. */
    @JsonProperty("personKey")
    private String personKey;

    /** Doctor display name. */
    @JsonProperty("doctorName")
    private String doctorName;

    /**
     * Left null when the builder or no-args constructor does not set it, and then written to JSON
     * as null.
     */
    @JsonProperty("onboardingId")
    private String onboardingId;

    /**
     * Null until set, like the other contact fields.
     */
    @JsonProperty("email")
    private String email;

    /**
     * Null until set, like the other contact fields.
     */
    @JsonProperty("phone")
    private String phone;

    /** The selected month. */
    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    /** {@code true} when every payout of this doctor for this month is paid. */
    @JsonProperty("allPaid")
    private boolean allPaid;

    /** Per-vendor breakdown lines. */
    @JsonProperty("vendors")
    private List<DoctorEarningVendorLine> vendors;

    /** Total approved cases across all vendors. */
    @JsonProperty("totalApproved")
    private int totalApproved;

    /** Total rejected cases across all vendors. */
    @JsonProperty("totalRejected")
    private int totalRejected;

    /** The counted-through date shown to the UI. */
    @JsonProperty("countedThrough")
    private String countedThrough;

    /** Combined total payout across all vendors. */
    @JsonProperty("totalPayout")
    private BigDecimal totalPayout;

    /** Per-day totals with hour-wise buckets. */
    @JsonProperty("days")
    private List<DoctorEarningDay> days;

    /** Vendor names whose data could not be read. */
    @JsonProperty("unreadableVendors")
    private String unreadableVendors;

    /** Vendor names left out of the combined total. */
    @JsonProperty("notCountedVendors")
    private String notCountedVendors;

    /**
     * Primitive boolean, so it is false whenever the builder or no-args constructor leaves it
     * unset. Lombok names its getter isStoreOff(), and the annotation keeps the JSON key as
     * "storeOff".
     */
    @JsonProperty("storeOff")
    private boolean storeOff;
}

/*
 * Gathers one person's earning summary (contact details, vendor and doctor ids, three counts and a
 * payout) in a mutable Lombok bean with a builder that Jackson maps by field name.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class DoctorEarningRow {

    @JsonProperty("personKey")
    private String personKey;

    @JsonProperty("doctorName")
    private String doctorName;

    @JsonProperty("onboardingId")
    private String onboardingId;

    @JsonProperty("email")
    private String email;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("vendorNames")
    private List<String> vendorNames;

    /**
     * Structured per-vendor lines sit beside the plain name list in vendorNames, and nothing here
     * keeps the two lists in step.
     */
    @JsonProperty("vendors")
    private List<DoctorEarningVendorLine> vendors;

    @JsonProperty("doctorIds")
    private List<String> doctorIds;

    @JsonProperty("approvedCount")
    private int approvedCount;

    @JsonProperty("videoCount")
    private int videoCount;

    @JsonProperty("rejectedCount")
    private int rejectedCount;

    /**
     * BigDecimal keeps the payout exact; unlike the int counts, it stays null when left unset.
     */
    @JsonProperty("payout")
    private BigDecimal payout;

    @JsonProperty("unpricedVendors")
    private List<String> unpricedVendors;
}

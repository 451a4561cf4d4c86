/*
 * Holds search filters (a year-month key, vendor, doctor and onboarding ids, and a doctor id list)
 * in a Lombok bean that Jackson fills by field name.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * The class-level ignoreUnknown setting lets Jackson skip JSON keys that match no field instead of
 * failing the read.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorEarningSearchRequest {

    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("onboardingId")
    private String onboardingId;

    @JsonProperty("doctorIds")
    private List<String> doctorIds;
}

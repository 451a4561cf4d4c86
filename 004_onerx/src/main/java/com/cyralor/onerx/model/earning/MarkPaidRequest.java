/*
 * JSON request body with a year-month key and a vendor id; Lombok generates accessors,
 * constructors and a builder.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson ignores unknown JSON fields when reading this class.
 */
@lombok.Data
@lombok.Builder
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarkPaidRequest {

    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("vendorId")
    private String vendorId;
}

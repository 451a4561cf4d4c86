/*
 * Time-range and vendor filter for the prescription status report; it can be built with Lombok or
 * read from JSON.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
public class PrescriptionStatusReportRequest {
    @JsonProperty("startTimeMillis")
    private Long startTimeMillis;
    @JsonProperty("endTimeMillis")
    private Long endTimeMillis;
    /**
     * When built through the builder without a value, the granularity defaults to the text "Day".
     */
    @JsonProperty("filterType")
    @Builder.Default
    private String filterType = "Day";
    @JsonProperty("vendorId")
    private String vendorId;
    /**
     * These two fields are never read from or written to JSON, so only server-side code can set
     * them.
     */
    @JsonIgnore
    private String createdBy;
    @JsonIgnore
    private String assignedTo;
}

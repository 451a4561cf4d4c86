/*
 * Request body for a doctor performance report with a date range and vendor id. Jackson binds each
 * field by its explicit JSON key and skips unknown keys; Lombok adds accessors, constructors and a
 * builder.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorPerformanceReportRequest {
    /**
     * Both date bounds are left out of the Lombok-generated toString, so only vendorId appears
     * when the request is printed.
     */
    @ToString.Exclude
    @JsonProperty("dateAfter")
    private String dateAfter;

    @ToString.Exclude
    @JsonProperty("dateBefore")
    private String dateBefore;

    @JsonProperty("vendorId")
    private String vendorId;

}

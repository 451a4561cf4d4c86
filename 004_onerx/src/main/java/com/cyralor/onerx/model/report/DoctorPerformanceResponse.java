/*
 * Response for a doctor performance report: it echoes the date range and holds one
 * DoctorPerformance per string key, serialized by Jackson under explicit property names.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.HashMap;
import java.util.Map;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@ToString(onlyExplicitlyIncluded = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorPerformanceResponse {
    @JsonProperty("dateAfter")
    public String dateAfter;

    @JsonProperty("dateBefore")
    public String dateBefore;

    @JsonProperty("performances")
    Map<String, DoctorPerformance> performances = new HashMap<>();
}

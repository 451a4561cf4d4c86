/*
 * Request body for an activity search. It adds doctor, status and date-range filters to the
 * inherited data-table search fields. Unknown JSON keys are ignored instead of failing the parse.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.DateRangeFilter;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = false)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
public class SearchActivityRequest extends DataTableSearchRequest {

    @JsonProperty("doctorId")
    private String doctorId;

    /**
     * Starts as an empty list on the no-arg path, so an absent key leaves an empty list rather
     * than null.
     */
    @JsonProperty("doctorIds")
    private List<String> doctorIds = new ArrayList<>();

    @JsonProperty("status")
    private String status;

    /**
     * The JSON key is "dateRange", not the field name.
     */
    @JsonProperty("dateRange")
    private DateRangeFilter dateRangeFilter;
}

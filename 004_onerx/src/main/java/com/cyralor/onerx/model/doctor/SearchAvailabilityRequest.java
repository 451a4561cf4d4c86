/*
 * Request body for an availability search that extends the data-table search with a doctor id, a
 * date range and a single date. Unknown keys are ignored.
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

@Data
@EqualsAndHashCode(callSuper = false)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
public class SearchAvailabilityRequest extends DataTableSearchRequest {

    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("dateRange")
    private DateRangeFilter dateRangeFilter;

    /**
     * The JSON key "date" maps here, and the value stays an unparsed string.
     */
    @JsonProperty("date")
    private String onDate;
}

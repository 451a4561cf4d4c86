/*
 * Adds notification filters to the fields inherited from DataTableSearchRequest. Jackson skips
 * unknown JSON keys when reading it.
 */
package com.cyralor.onerx.model.notifications;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.DateRangeFilter;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class SearchNotificationRequest extends DataTableSearchRequest {

    @JsonProperty("userId")
    private String userId;

    @JsonProperty("prescriptionId")
    private String prescriptionId;

    /**
     * Jackson builds through the no-args constructor, so a request without a status key searches
     * NEW, while an explicit null overwrites it.
     */
    @JsonProperty("status")
    private String status="NEW";

    @JsonProperty("vendorPrescriptionRefrenceId")
    private String vendorPrescriptionRefrenceId;

    @JsonProperty("dateRange")
    private DateRangeFilter dateRangeFilter;

    @JsonProperty("countQueryEnabled")
    private Boolean countQueryEnabled=false;

    /**
     * Never bound from or written to JSON, so it stays false unless code sets it.
     */
    @JsonIgnore
    private Boolean concurrencyEnabled=false;

}

/*
 * Request body for cancelling a prescription at a vendor with a reason; null fields are dropped on
 * serialization and unknown keys are ignored on reading.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CancelRxRequest {
    @JsonProperty("prescription_id")
    private String prescriptionId;

    /**
     * Bound to the JSON key vendor, not vendorId.
     */
    @JsonProperty("vendor")
    private String vendorId;

    @JsonProperty("reason")
    private String reason;
}

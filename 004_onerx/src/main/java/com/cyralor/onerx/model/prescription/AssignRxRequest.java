/*
 * Request body that assigns a prescription to a vendor and a set of doctors; null fields are left
 * out when it is written back to JSON.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Set;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AssignRxRequest {
    @JsonProperty("prescription_id")
    private String        prescriptionId;

    @JsonProperty("vendor")
    private String        vendorId;

    /**
     * Read from the doctors key; a Set collapses duplicate doctor IDs in the incoming array.
     */
    @JsonProperty("doctors")
    private Set<String>   doctorIds;
}

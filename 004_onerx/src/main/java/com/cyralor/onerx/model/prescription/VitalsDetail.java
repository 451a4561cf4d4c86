/*
 * Carries a vitals JSON string through Jackson, skipping null fields on output and unknown
 * properties on input.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VitalsDetail {
    /**
     * Serialized under the key vitalsJson, which differs from the field name.
     */
    @JsonProperty("vitalsJson")
    private String vitalJson;

    /**
     * Excluded from JSON in both directions.
     */
    @JsonIgnore
    private long createTimeMillis;
}

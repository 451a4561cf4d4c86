/*
 * Pairs a medicine name with a confidence score. Jackson reads it from JSON, ignoring unknown
 * keys, and Lombok provides the builder and constructors.
 */
package com.cyralor.onerx.service.pojo.dosage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class LowConfidenceMedicine {
    @JsonProperty("name")
    private String name;

    @JsonProperty("confidence")
    private Double confidence;
}

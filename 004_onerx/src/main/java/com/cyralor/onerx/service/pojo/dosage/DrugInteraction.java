/*
 * Holds one interaction record between two medicines and their salts, with severity, advice,
 * source and confidence. Jackson binds it from JSON and skips unknown keys. Lombok supplies the
 * accessors, equals, a builder and both constructors.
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
public class DrugInteraction {
    @JsonProperty("medicineA")
    private String medicineA;

    @JsonProperty("medicineB")
    private String medicineB;

    @JsonProperty("saltA")
    private String saltA;

    @JsonProperty("saltB")
    private String saltB;

    @JsonProperty("severity")
    private String severity;

    @JsonProperty("description")
    private String description;

    @JsonProperty("recommendation")
    private String recommendation;

    @JsonProperty("source")
    private String source;

    /**
     * This is a boxed Double, so a missing confidence stays null rather than becoming zero.
     */
    @JsonProperty("confidence")
    private Double confidence;
}

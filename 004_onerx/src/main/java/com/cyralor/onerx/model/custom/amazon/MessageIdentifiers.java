/*
 * Groups the reference and tracking identifiers that both OrderCancelRequest and
 * OrderCancelResponse hold under the JSON key messageIdentifiers.
 */
package com.cyralor.onerx.model.custom.amazon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Unknown JSON keys are skipped when reading instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class MessageIdentifiers {

    @JsonProperty("primaryReferenceId")
    private String primaryReferenceId;

    @JsonProperty("secondaryReferenceId")
    private String secondaryReferenceId;

    @JsonProperty("trackingId")
    private String trackingId;

    /**
     * Boxed Boolean, so an absent key stays null rather than false; Lombok names the accessors
     * getIsTestData and setIsTestData.
     */
    @JsonProperty("isTestData")
    private Boolean isTestData;

}

/*
 * Wraps one batch reply for JSON: a list of DosageRecommendation entries, an error string, a list
 * of DrugInteraction entries and a DosageMetadata object.
 */
package com.cyralor.onerx.service.pojo.dosage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class BatchDosageRecommendationResponse {

    @JsonProperty("data")
    private List<DosageRecommendation> data;

    @JsonProperty("error")
    private String error;

    @JsonProperty("drugInteractions")
    private List<DrugInteraction> drugInteractions;

    @JsonProperty("metadata")
    private DosageMetadata metadata;
}

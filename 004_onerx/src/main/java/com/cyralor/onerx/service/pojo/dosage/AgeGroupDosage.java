/*
 * Carries a dosage string and its notes between Java and JSON, with Lombok generating accessors, a
 * builder and both constructors.
 */
package com.cyralor.onerx.service.pojo.dosage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgeGroupDosage {

    @JsonProperty("dosage")
    private String dosage;

    @JsonProperty("notes")
    private String notes;
}

/*
 * Pairs an advice name with a free-text note; unknown JSON keys are ignored on reading, and null
 * fields are left out on writing, so an absent note produces no note key.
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
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrescriptionAdviseDetails {
    
    @JsonProperty("adviseName")
    private String adviseName;

    @JsonProperty("note")
    private String note;

}

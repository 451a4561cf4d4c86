/*
 * JSON body pairing a doctor code with a list of supported language strings.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class IntegrationDoctorLanguagesRequest {

    @JsonProperty("doctorCode")
    private String doctorCode;

    /**
     * A null list is left out of the output entirely, while an empty list is still written as [].
     */
    @JsonProperty("supportedLanguages")
    private List<String> supportedLanguages;
}

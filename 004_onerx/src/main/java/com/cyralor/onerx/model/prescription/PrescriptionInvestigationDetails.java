/*
 * Jackson-mapped holder for one investigation entry on a prescription, with four free-form string
 * fields; null fields are left out of written JSON and unknown incoming properties are skipped on
 * read.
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
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
public class PrescriptionInvestigationDetails {

    @JsonProperty("investigationName")
    private String investigationName;

    /**
     * Duration is a plain string, so no unit or format is checked here.
     */
    @JsonProperty("investigationDuration")
    private String investigationDuration;

    @JsonProperty("severity")
    private String severity;

    @JsonProperty("note")
    private String note;
}

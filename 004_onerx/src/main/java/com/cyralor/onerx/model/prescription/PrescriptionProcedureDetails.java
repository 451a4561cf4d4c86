/*
 * Holds one procedure's name, code and free-text note as a Jackson-bound value. Null fields are
 * left out of written JSON, and unknown incoming properties are skipped.
 */
package com.cyralor.onerx.model.prescription;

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
public class PrescriptionProcedureDetails {

    @JsonProperty("procedureName")
    private String procedureName;

    @JsonProperty("procedureCode")
    private String procedureCode;

    @JsonProperty("note")
    private String note;
}

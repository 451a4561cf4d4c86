/*
 * Holds optional Boolean display flags and one string for print layout, bound to JSON by Jackson
 * under keys equal to the field names. Lombok generates the accessors, builder, both constructors,
 * equals, hashCode and toString. With NON_NULL, fields left unset are dropped from serialized
 * output.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality covers every field, so two configs are equal only when each flag matches, nulls
 * included.
 */
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrintConfig {

    /**
     * Boxed Boolean gives three states: true, false and null, where null means unset.
     */
    @JsonProperty("showTests")
    private Boolean showTests;

    @JsonProperty("showAdvise")
    private Boolean showAdvise;

    @JsonProperty("showSymptoms")
    private Boolean showSymptoms;

    @JsonProperty("showDiagnosis")
    private Boolean showDiagnosis;

    @JsonProperty("showClinicDetail")
    private Boolean showClinicDetail;

    @JsonProperty("showDoctorName")
    private Boolean showDoctorName;

    @JsonProperty("showVitals")
    private Boolean showVitals;

    @JsonProperty("showInvestigation")
    private Boolean showInvestigation;

    /**
     * Kept as a plain string; this class accepts any value without checking.
     */
    @JsonProperty("signaturePosition")
    private String signaturePosition;

    /**
     * The print keys are separate from the show keys, and nothing here links the two groups.
     */
    @JsonProperty("printDiagnosis")
    private Boolean printDiagnosis;

    @JsonProperty("printSymptoms")
    private Boolean printSymptoms;

    @JsonProperty("printVital")
    private Boolean printVital;

    @JsonProperty("printInvestigation")
    private Boolean printInvestigation;

    @JsonProperty("printAdvise")
    private Boolean printAdvise;

}

/*
 * Holds five yes/no flags for the steps of a consultation checklist, bound to JSON under the
 * listed names; Lombok adds accessors, both constructors and a builder, and unknown JSON keys are
 * skipped instead of failing.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsultationChecklist {

    /**
     * Boxed Boolean, so each flag stays null when its key is absent, which differs from false.
     */
    @JsonProperty("patientVerification")
    private Boolean patientVerification;

    @JsonProperty("clinicalAssessment")
    private Boolean clinicalAssessment;

    @JsonProperty("medicalSafetyCheck")
    private Boolean medicalSafetyCheck;

    @JsonProperty("adviceDecision")
    private Boolean adviceDecision;

    @JsonProperty("consultationClosure")
    private Boolean consultationClosure;

}

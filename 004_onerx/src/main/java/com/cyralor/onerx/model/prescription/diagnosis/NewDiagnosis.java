/*
 * Carries only the diagnosis name under JSON key diagnosisName, with no id field, unlike
 * DiagnosisDetails.
 */
package com.cyralor.onerx.model.prescription.diagnosis;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NewDiagnosis {
    @JsonProperty("diagnosisName")
    private String diagnosisName;
}

/*
 * Updates one patient's history of medical conditions and allergies, each split into existing and
 * custom text.
 */
package com.cyralor.onerx.model.patient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class PatientHistoryDetailsRequest {
    /**
     * Names the patient whose history these fields replace.
     */
    private String patientId;
    // copied onto PatientHistoryEntity by PatientComponent, under the same names
    private String existingMedicalConditions;
    private String customMedicalConditions;
    private String existingAllergies;
    private String customAllergies;
}

/*
 * Holds one patient's medical history for an appointment as JSON. Conditions and allergies are
 * each kept as two text fields, one existing and one custom. Lombok supplies the accessors and
 * both constructors. NON_NULL drops any null field from the output.
 */
package com.cyralor.onerx.model.patient;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PatientHistoryDetails {

    /**
     * A boxed Long, so an unset id is null and left out of the JSON.
     */
    @JsonProperty("id")
    private Long id;

    @JsonProperty("patientId")
    private String patientId;

    @JsonProperty("appointmentId")
    private String appointmentId;

    @JsonProperty("existingMedicalConditions")
    private String existingMedicalConditions;

    @JsonProperty("customMedicalConditions")
    private String customMedicalConditions;

    @JsonProperty("existingAllergies")
    private String existingAllergies;

    @JsonProperty("customAllergies")
    private String customAllergies;
}

/*
 * Family of patient details holding two family identifiers and a patient list, with null fields
 * left out of JSON.
 */
package com.cyralor.onerx.model.patient.group;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.patient.PatientDetails;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FamilyPatientDetails {
    /**
     * The naming is reversed from CreateGroupPatients: here familyId is written as myRxFamilyId
     * and externalFamilyId as refFamilyId.
     */
    @JsonProperty("myRxFamilyId")
    private String familyId;

    @JsonProperty("refFamilyId")
    private String externalFamilyId;

    /**
     * Keyed patients rather than members. As with the other classes, builder instances leave it
     * null.
     */
    @JsonProperty("patients")
    private List<PatientDetails> patients = new ArrayList<>();
}

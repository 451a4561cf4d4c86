/*
 * Result of creating a group of patients: the member records plus two family identifiers, each
 * written under the JSON key named in its annotation.
 */
package com.cyralor.onerx.model.patient.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.patient.PatientResponse;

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
public class CreateGroupPatients {
    @JsonProperty("members")
    private List<PatientResponse> members = new ArrayList<>();

    /**
     * The Java name familyId maps to the JSON key refFamilyId, not myRxFamilyId.
     */
    @JsonProperty("refFamilyId")
    private String familyId;
    @JsonProperty("myRxFamilyId")
    private String myRxFamilyId;
}

/*
 * Holds a group enrollment request: one login id plus a list of family member entries, each a
 * CreatePatientRequest_HA, which Jackson reads and writes under the keys LoginId and
 * FamilyMembers, leaving out null fields.
 */
package com.cyralor.onerx.model.patient.vendor.healthassure;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.patient.CreatePatientRequest;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@EqualsAndHashCode(callSuper = false)
public class CreateGroupPatientsRequest_HA extends CreatePatientRequest {

    @JsonProperty("LoginId")
    private String groupId;

    @JsonProperty("FamilyMembers")
    private List<CreatePatientRequest_HA> patients = new ArrayList<>();

    @JsonProperty("LoginId")
    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    @JsonProperty("FamilyMembers")
    public void setPatients(final List<CreatePatientRequest_HA> patients) {
        this.patients = patients;
    }
}

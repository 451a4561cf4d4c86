/*
 * Request to create several patients as one family group. Only groupId and patients go through
 * JSON, as refFamilyId and members, and null fields are omitted.
 */
package com.cyralor.onerx.model.patient.group;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.patient.CreatePatientRequest;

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
public class CreateGroupPatientsRequest {
    @JsonProperty("refFamilyId")
    private String groupId;
    @JsonIgnore
    private String myRxFamilyId;
    @JsonProperty("members")
    private List<CreatePatientRequest> patients = new ArrayList<>();

    /**
     * Also invisible to Jackson, so it is carried only on the Java object.
     */
    @JsonIgnore
    private String vendorId;
}

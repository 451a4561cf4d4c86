/*
 * Carries one member's enrollment data, mapping the patient id, name and relation to the JSON keys
 * memberID, memberName and relation, and leaving out any that are null.
 */
package com.cyralor.onerx.model.patient.vendor.healthassure;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.patient.CreatePatientRequest;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@EqualsAndHashCode(callSuper = false)
public class CreatePatientRequest_HA extends CreatePatientRequest {

    @JsonProperty("memberID")
    private String externalPatientId;

    @JsonProperty("memberName")
    private String memberName;

    @JsonProperty("relation")
    private String relation;

    /**
     * Overrides the inherited setter so the id lands in this class's own field, which is the one
     * written out as memberID.
     */
    @Override
    @JsonProperty("memberID")
    public void setExternalPatientId(final String externalPatientId) {
        this.externalPatientId = externalPatientId;
    }

    @JsonProperty("memberName")
    public void setMemberName(final String memberName) {
        this.memberName = memberName;
    }

    /**
     * Like the id setter, this override keeps the relation in the field declared here rather than
     * in inherited state.
     */
    @Override
    @JsonProperty("relation")
    public void setRelation(final String relation) {
        this.relation = relation;
    }
}

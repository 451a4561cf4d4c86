/*
 * Narrows the vital details to what a client request carries: id, vitalJson and a creation time
 * are redeclared here and marked for Jackson to ignore, while the inherited measurement fields
 * keep their JSON mapping.
 */
package com.cyralor.onerx.model.patient.vital;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@EqualsAndHashCode(callSuper=false)
public class PatientVitalsRequest extends PatientVitalDetails {

    @JsonIgnore
    private String id;

    @JsonIgnore
    private String vitalJson;

    /**
     * Spelled createTimeMillis, this is a separate field from the inherited createdTimeMillis;
     * setting one leaves the other unchanged.
     */
    @JsonIgnore
    private long createTimeMillis;

    @JsonIgnore
    @Override
    public void setId(final String id) {
        this.id = id;
    }

    @JsonIgnore
    @Override
    public void setVitalJson(final String vitalJson) {
        this.vitalJson = vitalJson;
    }

    @JsonIgnore
    public void setCreateTimeMillis(final long createTimeMillis) {
        this.createTimeMillis = createTimeMillis;
    }
}

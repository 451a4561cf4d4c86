/*
 * Holds one preventive-care entry for a patient as a request body. Jackson reads and writes only
 * appointmentId, preventiveCareId and lastTakenMillis. The @JsonIgnore fields never come from the
 * client and are set by server code.
 */
package com.cyralor.onerx.model.patient;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PreventiveCareDetailsRequest extends PreventiveCareDetails{
    /**
     * Ignored by Jackson, so an id in the incoming JSON is dropped rather than bound.
     */
    @JsonIgnore
    private int id;
    @JsonIgnore
    private String patientId;

    @JsonProperty("appointmentId")
    private String appointmentId;
    /**
     * A primitive int, so an absent key leaves it at 0 instead of null.
     */
    @JsonProperty("preventiveCareId")
    private int preventiveCareId;
    @JsonProperty("lastTakenMillis")
    private Long lastTakenMillis;
    @JsonIgnore
    private Long nextDueMillis;
    @JsonIgnore
    private Boolean isActive;
    @JsonIgnore
    private String lastTakenDate;
    @JsonIgnore
    private String nextDueDate;

}

/*
 * Names one family member by internal patient id, together with the report links sent for that
 * member's appointment.
 */
package com.cyralor.onerx.model.appointment.family;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class MemberAppointmentDetailRequest {

    @JsonProperty("myRxPatientId")
    private String patientId;

    /**
     * Only the no-args constructor starts this as an empty list; a builder-made object holds null
     * here unless it is set.
     */
    @JsonProperty("reportLinks")
    private List<String> reportLinks = new ArrayList<>();
}

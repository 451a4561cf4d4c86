/*
 * Carries one family appointment request as JSON: external appointment and family references, a
 * doctor id and per-member entries. Java field names map to different JSON keys, and null fields
 * are left out of the output.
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
public class FamilyAppointmentRequest {

    @JsonProperty("refAppointmentId")
    private String vendorAppointmentId;

    @JsonProperty("refFamilyId")
    private String groupId;

    @JsonProperty("myRxDoctorId")
    private String doctorId;

    /**
     * The no-args constructor, which Jackson uses, starts this as an empty list. Lombok's builder
     * does not apply this initializer, so a builder-made request holds null here unless members is
     * set.
     */
    @JsonProperty("members")
    private List<MemberAppointmentDetailRequest> members = new ArrayList<>();
}

/*
 * Groups the appointment answers of several members under one group id; the members list stays
 * null until it is set.
 */
package com.cyralor.onerx.model.appointment.family;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class FamilyAppointmentDetail {
    private String groupId;
    private java.util.List<com.cyralor.onerx.model.appointment.family.MemberAppointmentResponse> members;
}

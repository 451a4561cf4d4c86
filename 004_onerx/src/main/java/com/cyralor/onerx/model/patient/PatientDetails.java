/*
 * A patient's stored profile: ids, full name, contact, group id, and date of birth as a nullable
 * Long.
 */
package com.cyralor.onerx.model.patient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class PatientDetails {
    private Long dob;
    private String email;
    private String externalPatientId;
    private String fullName;
    private String groupId;
    private String id;
    private String phone;
}

/*
 * Carries what is needed to create a patient, including an external id, relation and vendor.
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
public class CreatePatientRequest {
    /**
     * Both age and dobMillis are nullable, so a request may give either, both or neither.
     */
    private Integer age;
    private Long dobMillis;
    private String email;
    private String externalPatientId;
    private String firstName;
    private String gender;
    private String lastName;
    private String middleName;
    private String phone;
    private String relation;
    private String vendorId;
}

/*
 * Holds a doctor's id, names, phone, speciality and vendor, with status as a boxed Boolean so null
 * is distinct from false.
 */
package com.cyralor.onerx.model.doctor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** One row of the doctor table search. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class DoctorSearchResponseEntity {
    private String id;
    private String firstName;
    private String lastName;
    private String phone;
    private String speciality;
    private Boolean status;
    private String vendorId;
}

/*
 * Identifies a doctor by id and onboarding id together with names, email and phone, all nullable
 * strings.
 */
package com.cyralor.onerx.model.earning;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class DoctorIdentity {
    private String doctorId;
    private String email;
    private String firstName;
    private String lastName;
    private String onboardingId;
    private String phone;
}

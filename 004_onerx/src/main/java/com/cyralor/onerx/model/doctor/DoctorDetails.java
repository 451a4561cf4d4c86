/*
 * Gathers a doctor's profile: names, contact, education, experience, registration, clinic,
 * availability window, vendor and agent login, and a nested prescription layout config; every
 * field is nullable, and toBuilder copies a profile with changes.
 */
package com.cyralor.onerx.model.doctor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class DoctorDetails {
    private String address;
    private String agentId;
    private String agentPassword;
    private String agentUsername;
    /**
     * Boxed, so null is distinct from zero minutes.
     */
    private Integer appointmentSlotDurationInMinutes;
    /**
     * Kept as text, like availableToTime; no time format is checked here.
     */
    private String availableFromTime;
    private String availableToTime;
    private String clinicAddress;
    private String doctorId;
    private String education;
    private String email;
    private String employmentType;
    private Integer experienceYears;
    private String firstName;
    private String fullName;
    private String lastName;
    private String middleName;
    private String phone;
    private DoctorPrescriptionConfigDetails prescriptionConfig;
    private String profilePicUrl;
    private String registrationNumber;
    private String remoteDoctorId;
    private Boolean status;
    /**
     * Declared as ArrayList, so a setter or builder needs that concrete type, not any List.
     */
    private java.util.ArrayList<String> supportedLanguages;
    private String vendorId;
}

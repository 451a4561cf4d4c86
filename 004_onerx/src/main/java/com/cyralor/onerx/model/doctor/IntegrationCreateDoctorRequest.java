/*
 * Adds to CreateDoctorRequest ids, a creator and creation time, vendor, picture and signature URLs
 * and languages. Equality includes the parent's fields, but the generated toString lists only
 * these.
 */
package com.cyralor.onerx.model.doctor;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class IntegrationCreateDoctorRequest extends com.cyralor.onerx.model.doctor.CreateDoctorRequest {
    private String createdBy;
    private Long createdTimeMillis;
    private String doctorId;
    private String email;
    private String kycPhotoUrl;
    private String onboardDoctorId;
    private String profilePicUrl;
    private String signatureUrl;
    private java.util.List<String> supportedLanguages;
    private String vendorId;
}

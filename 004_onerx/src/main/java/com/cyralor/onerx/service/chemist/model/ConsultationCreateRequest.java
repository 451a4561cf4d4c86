/*
 * Request body for creating a consultation. It holds the patient's details, the complaint, the
 * consultation type and specialization, the device, any document links, the QR and OTP tokens and
 * the upload session that go with it.
 */
package com.cyralor.onerx.service.chemist.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ConsultationCreateRequest {
    private String chiefComplaints;
    private Integer consultationTypeId;
    private String deviceId;
    private java.util.List<String> documentLinks;
    private String otpToken;
    private Integer patientAge;
    private String patientGender;
    private String patientMobile;
    private String patientName;
    private String qrToken;
    private Integer specializationId;
    private String uploadSessionId;
    private String workState;
}

/*
 * Summarizes one prescription: ids, patient, status, type, vendor, one reason shared by hold and
 * rejection, approval and update times as nullable Long millis, and a video URL.
 */
package com.cyralor.onerx.model.prescription;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class PrescriptionDetails {
    private Long approvedTimeMillis;
    private String holdOrRejectionReason;
    private String id;
    private String patientId;
    private String patientName;
    private String status;
    private String type;
    private Long updatedTimeMillis;
    private String vendorId;
    private String videoConsultationUrl;
}

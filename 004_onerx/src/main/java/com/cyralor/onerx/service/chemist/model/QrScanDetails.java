/*
 * Flat record of one QR scan, with its id and time, the chemist and location, and consultation
 * status, patient and creation time.
 */
package com.cyralor.onerx.service.chemist.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class QrScanDetails {

    private String scanId;
    private long scanTimeMillis;
    private String chemistId;
    private String chemistName;
    private String city;
    private String state;
    private String operatorEmail;
    private String consultationStatus;
    private String patientName;
    /**
     * Boxed, so it can be null, whereas scanTimeMillis is primitive and defaults to 0 when unset.
     */
    private Long consultationCreateTimeMillis;
}

/*
 * Maps one row of doctor_fraud_consent, holding a doctor's consent time, the device, browser
 * fingerprint, IP and user agent it came from, and create and update times.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "doctor_fraud_consent")
public class DoctorFraudConsentEntity {
    private String browserFingerprint;
    private Long consentTimeMillis;
    private Long createTimeMillis;
    private String deviceInfo;
    private String doctorId;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String ipAddress;
    /**
     * A primitive boolean, so a newly built row starts as false and can never hold null.
     */
    private boolean revoked;
    private Long updateTimeMillis;
    private String userAgent;
}

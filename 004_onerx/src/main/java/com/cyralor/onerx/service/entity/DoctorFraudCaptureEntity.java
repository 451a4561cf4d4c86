/*
 * Maps one row of the doctor_fraud_capture table as a Lombok data class. Each row ties a doctor
 * and prescription to a capture stage, an epoch-millisecond time, an image path and status, the
 * request's IP and user agent, and an error reason.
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
@Table(name = "doctor_fraud_capture")
public class DoctorFraudCaptureEntity {
    private String captureStage;
    private Long captureTimeMillis;
    private String doctorId;
    private String errorReason;
    /**
     * The database assigns this id on insert (IDENTITY), so objects built before saving carry null
     * here.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String imagePath;
    private String imageStatus;
    private String ipAddress;
    private String prescriptionId;
    private String userAgent;
}

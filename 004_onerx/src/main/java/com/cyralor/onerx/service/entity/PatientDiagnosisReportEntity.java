/*
 * Maps patient_diagnosis_report rows, linking a named patient and phone to a report id and URL for
 * a vendor, with creation and update times.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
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
@Table(name = "patient_diagnosis_report")
public class PatientDiagnosisReportEntity {
    private String createBy;
    private Long creationTimeMillis;
    /**
     * No generator is declared, so the caller must set this String id before the row is saved.
     */
    @Id
    private String id;
    private String name;
    private String phone;
    private String phoneKey;
    private String reportId;
    private String reportUrl;
    private Long updateTimeMillis;
    private String vendorId;
}

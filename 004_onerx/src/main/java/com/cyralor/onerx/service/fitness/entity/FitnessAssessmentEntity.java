/*
 * Maps one row of the fitness_assessments table as a JPA entity, with each field bound by @Column
 * to a like-named column. Lombok generates the accessors, equals, hashCode, toString, both
 * constructors and a builder, so instances come from the builder or from the no-argument
 * constructor that JPA requires. Flag columns use primitive booleans declared not null, while
 * optional times and numbers use wrapper types so an unset value stays null. The one hand-written
 * method derives a display form of the doctor name and is marked transient, so it is not
 * persisted.
 */
package com.cyralor.onerx.service.fitness.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Fitness-to-work assessment taken within a consultation, holding the
 * employee details, the pre-conditions, the doctor's decision and the
 * issued medical certificate fields ({@code doctor*}, {@code certificateNo}).
 */
@Entity
@Table(name = "fitness_assessments")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FitnessAssessmentEntity {

    @Id
    @Column(name = "id")
    private String id;

    @Column(name = "chemist_id", nullable = false)
    private String chemistId;

    /** Consultation this assessment belongs to. */
    @Column(name = "consultation_id", nullable = false)
    private String consultationId;

    /**
     * Plain string column with no relationship mapping, so nothing here checks that it refers to
     * an existing assessment; null is allowed.
     */
    @Column(name = "original_assessment_id")
    private String originalAssessmentId;

    // ── Employee ──
    @Column(name = "employee_name", nullable = false)
    private String employeeName;

    @Column(name = "employee_code")
    private String employeeCode;

    @Column(name = "employee_mobile", nullable = false)
    private String employeeMobile;

    @Column(name = "employee_gender")
    private String employeeGender;

    @Column(name = "employee_age")
    private Integer employeeAge;

    @Column(name = "duty_type")
    private String dutyType;

    @Column(name = "employer_name")
    private String employerName;

    @Column(name = "site_name")
    private String siteName;

    @Column(name = "work_state")
    private String workState;

    @Column(name = "prefilled_from_roster", nullable = false)
    private boolean prefilledFromRoster;

    // ── Pre-conditions ──
    @Column(name = "consent_consultation", nullable = false)
    private boolean consentConsultation;

    @Column(name = "consent_recording", nullable = false)
    private boolean consentRecording;

    @Column(name = "consent_time_millis")
    private Long consentTimeMillis;

    @Column(name = "doctor_id")
    private String doctorId;

    @Column(name = "video_record_id")
    private String videoRecordId;

    @Column(name = "identity_confirmed", nullable = false)
    private boolean identityConfirmed;

    @Column(name = "video_adequate", nullable = false)
    private boolean videoAdequate;

    // ── Vaccination ──
    @Column(name = "vaccination_status")
    private String vaccinationStatus;

    @Column(name = "vaccination_date_millis")
    private Long vaccinationDateMillis;

    // ── Decision ──
    @Column(name = "status", nullable = false)
    private String status;

    @Column(name = "outcome")
    private String outcome;

    /**
     * The TEXT column definition avoids the default 255-character varchar limit for these
     * free-text decision fields.
     */
    @Column(name = "decision_basis", columnDefinition = "TEXT")
    private String decisionBasis;

    @Column(name = "clinical_concern", columnDefinition = "TEXT")
    private String clinicalConcern;

    @Column(name = "tests_advised", columnDefinition = "TEXT")
    private String testsAdvised;

    @Column(name = "referral", columnDefinition = "TEXT")
    private String referral;

    @Column(name = "restriction")
    private String restriction;

    @Column(name = "reassessment_due_millis")
    private Long reassessmentDueMillis;

    @Column(name = "reconsideration_condition", columnDefinition = "TEXT")
    private String reconsiderationCondition;

    @Column(name = "doctor_attested", nullable = false)
    private boolean doctorAttested;

    @Column(name = "approved_time_millis")
    private Long approvedTimeMillis;

    // ── Issued certificate fields ──
    @Column(name = "certificate_no")
    private String certificateNo;

    @Column(name = "certificate_issued_millis")
    private Long certificateIssuedMillis;

    @Column(name = "certificate_valid_from_millis")
    private Long certificateValidFromMillis;

    @Column(name = "certificate_valid_to_millis")
    private Long certificateValidToMillis;

    /** Authorising doctor. */
    @Column(name = "doctor_name")
    private String doctorName;

    @Column(name = "doctor_qualification")
    private String doctorQualification;

    @Column(name = "doctor_registration_no")
    private String doctorRegistrationNo;

    @Column(name = "doctor_council")
    private String doctorCouncil;

    /**
     * Address and signature URL allow 500 characters, more than the default of 255 that applies to
     * string columns without a length or column definition.
     */
    @Column(name = "doctor_address", length = 500)
    private String doctorAddress;

    @Column(name = "doctor_signature_url", length = 500)
    private String doctorSignatureUrl;

    @Column(name = "create_by")
    private String createBy;

    /**
     * Primitive long, so an instance from the builder or the no-argument constructor that never
     * sets it holds 0 rather than null and still satisfies the not-null column.
     */
    @Column(name = "create_time_millis", nullable = false)
    private long createTimeMillis;

    @Column(name = "update_by")
    private String updateBy;

    @Column(name = "update_time_millis")
    private Long updateTimeMillis;

    /** Authorising-doctor name with a single "Dr." prefix. */
    @Transient
    public String getDoctorDisplayName() {
        // trimToEmpty turns a null or blank name into an empty string, so the method never returns
        // null, and a blank name comes back as "" with no prefix.
        String name = StringUtils.trimToEmpty(doctorName);
        if (name.isEmpty()) return name;
        // The prefix check ignores case and needs a dot or space after Dr, so "  Jane Doe "
        // becomes "Dr. Jane Doe", "dr. Jane Doe" is kept as is, and "Drew" becomes "Dr. Drew".
        return (StringUtils.startsWithIgnoreCase(name, "Dr.")
                || StringUtils.startsWithIgnoreCase(name, "Dr ")) ? name : "Dr. " + name;
    }
}

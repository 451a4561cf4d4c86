/*
 * Maps prescription_master_details, the main record of a prescription order. It links the patient,
 * doctor, vendor and pharmacy and holds the status and its reasons. It also keeps call and hold
 * counters, scheduling and validation fields, and a series of epoch-millisecond timestamps. Two
 * fields carry explicit column names, and isTestOrder has a builder default.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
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
@Table(name = "prescription_master_details")
public class PrescriptionEntity {
    private String pharmacyId;
    private Boolean assigned;
    /**
     * callLaterCount and onHoldCount are primitive ints, so they start at 0 on a new object and
     * cannot represent null.
     */
    private int callLaterCount;
    private String doctorId;
    private String holdOrRejectionReason;
    /**
     * The String key is assigned by the caller; nothing here generates it.
     */
    @Id
    private String id;
    private int onHoldCount;
    private String patientId;
    private String status;
    /**
     * The field is updatedTimeMillis but the column is update_time_millis, so queries on the
     * column must use that name.
     */
    @Column(name = "update_time_millis")
    private Long updatedTimeMillis;
    private String vendorId;
    /**
     * Maps to the shorter column vendor_prx_ref_id.
     */
    @Column(name = "vendor_prx_ref_id")
    private String vendorPrescriptionRefrenceId;
    private String createBy;
    private String groupId;
    private String updateBy;
    private String orderedBy;
    private String relation;
    private String prxSubType;
    /**
     * Unlike the primitive counters above, this count is a boxed Integer and may be null.
     */
    private Integer beforeHoldCallCount;
    private Boolean isDocumentLinksPresent;
    private String reopenReason;
    /** Not a test order unless marked so (the order analytics count only is_test_order = false). */
    @lombok.Builder.Default
    private Boolean isTestOrder = Boolean.FALSE;
    private Boolean createdInNonWorkingHour;
    private Boolean holdAfterCancellation;
    private Long orderTimeMillis;
    private String rejectPatientReason;
    private String rejectReasonLanguage;
    private Integer totalCallCount;
    private Boolean isPrioritized;
    private String videoConsultationUrl;
    private String appointmentId;
    private String prxType;
    private String languagePreference;
    private Boolean isValid;
    private Long createTimeMillis;
    private Long approvalTimeMillis;
    private Long assignmentTimeMillis;
    private Long firstAssignmentTimeMillis;
    private Long finishingTimeMillis;
    private Boolean isScheduled;
    private Long scheduleStartTimeMillis;
    private Long scheduleEndTimeMillis;
    private String validationStatus;
    private String validationFailReason;
    private Long rxValidationEndTimeMillis;
}

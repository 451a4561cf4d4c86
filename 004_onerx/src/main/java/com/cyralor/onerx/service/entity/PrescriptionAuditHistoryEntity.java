/*
 * Maps one row of the prescription_master_audit_history table to a JPA entity. Lombok generates
 * accessors, equals, hashCode, toString, both constructors and a builder. Each row records a
 * doctor's handling of one prescription: assignment flag, status, update, approval and assignment
 * times in milliseconds, and any hold or rejection reason and sub-reason.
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

@Entity
@Table(name = "prescription_master_audit_history")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PrescriptionAuditHistoryEntity {

    /**
     * No generation strategy is declared, so the caller must set id before persisting, as it must
     * doctorId and prescriptionId, the other non-null columns.
     */
    @Id
    @Column(name = "id", nullable = false)
    private Long id;

    @Column(name = "doctor_id", nullable = false)
    private String doctorId;

    @Column(name = "prescription_id", nullable = false)
    private String prescriptionId;

    @Column(name = "assigned" )
    private Boolean assigned;

    @Column(name = "update_by")
    private String updatedBy;

    @Column(name = "update_time_millis")
    private Long updatedTimeMillis;

    @Column(name = "approval_time_millis")
    private Long approvedTimeMillis;

    @Column(name = "assignment_time_millis")
    private Long assignmentTimeMillis;

    @Column(name = "status")
    private String status;

    @Column(name = "vendor_prx_ref_id")
    private String vendorPrescriptionReferenceId;

    @Column(name = "hold_or_rejection_reason")
    private String holdOrRejectionReason;

    @Column(name = "hold_or_rejection_sub_reason")
    private String holdOrRejectionSubReason;
}

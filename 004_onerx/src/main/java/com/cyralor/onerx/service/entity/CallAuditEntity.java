/*
 * Maps one row of the call_audit table to a JPA entity with Lombok-generated accessors, equals and
 * hashCode over every field. Hibernate leaves null columns out of each INSERT and unchanged
 * columns out of each UPDATE.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

import lombok.Data;

@Entity
@Table(name = "call_audit")
@DynamicUpdate
@DynamicInsert
@Data
public class CallAuditEntity {

    /**
     * No generator is declared, so the caller must set this string key before the entity is
     * persisted.
     */
    @Id
    @Column(name = "id")
    private String id;

    @Column(name = "call_uuid")
    private String callUuid;

    @Column(name = "vendor_id")
    private String vendorId;

    @Column(name = "prescription_id")
    private String prescriptionId;

    @Column(name = "doctor_id")
    private String doctorId;

    @Column(name = "pharmacy_order_id")
    private String pharmacyOrderId;

    /**
     * Wrapper types let these stay null, and a null value is omitted from the dynamic INSERT.
     */
    @Column(name = "init_time_millis")
    private Long initTimeMillis;

    @Column(name = "update_time_millis")
    private Long updateTimeMillis;

    @Column(name = "call_start_time")
    private String callStartTime;

    @Column(name = "call_end_time")
    private String callEndTime;

    @Column(name = "source")
    private String source;

    @Column(name = "caller_id")
    private String callerId;

    @Column(name = "duration")
    private Integer duration;

    @Column(name = "status")
    private String status;

    @Column(name = "disconnected_by")
    private String disconnectedBy;

    /**
     * The TEXT column definitions on these fields avoid the default 255-character string length
     * when the schema is generated from this mapping.
     */
    @Column(name = "failure_reason", columnDefinition = "TEXT")
    private String failureReason;

    @Column(name = "audio_file_url", columnDefinition = "TEXT")
    private String audioFileUrl;

    @Column(name = "billing_details", columnDefinition = "TEXT")
    private String billingDetails;

    @Column(name = "calling_partner")
    private String callingPartner;

    @Column(name = "webhook_payload", columnDefinition = "TEXT")
    private String webhookPayload;

}

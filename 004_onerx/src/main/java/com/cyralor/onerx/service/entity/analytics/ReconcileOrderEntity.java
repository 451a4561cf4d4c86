/*
 * JPA entity for one row of the analytics_order_reconciled table, keyed by rx_id, that gathers an
 * order's vendor, patient, medicines, two doctor assignments, status times and up to four call
 * records. Lombok generates the accessors, equals, hashCode, toString, a builder and both
 * constructors. Hibernate's DynamicInsert leaves null fields out of the INSERT, so database column
 * defaults apply to them. DynamicUpdate writes only the columns that changed.
 */
package com.cyralor.onerx.service.entity.analytics;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The entity name equals the table name, so JPQL queries refer to it as
 * analytics_order_reconciled. The builder builds through the all-args constructor, and JPA
 * instantiates through the no-args one, so all three constructor annotations are needed together.
 */
@Entity(name = "analytics_order_reconciled")
@Table(name = "analytics_order_reconciled")
@DynamicUpdate
@DynamicInsert
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ReconcileOrderEntity {

    /**
     * No generation strategy is declared, so the caller must set rxId before persisting. Two rows
     * with the same rxId are the same entity.
     */
    @Id
    @Column(name = "rx_id")
    private String rxId;

    @Column(name = "vendor_id")
    private String vendorId;

    @Column(name = "order_id")
    private String orderId;

    @Column(name = "patient_id")
    private String patientId;

    @Column(name = "patient_name")
    private String patientName;

    /**
     * The TEXT column definition takes medicines out of a default varchar length limit. Nothing
     * here checks the format of its content.
     */
    @Column(name = "medicines", columnDefinition = "TEXT")
    private String medicines;

    /**
     * Assignment times are Long values, while the order time is kept both as a LocalDateTime and
     * as a Long, and nothing here keeps the two in step.
     */
    @Column(name = "first_assigned_time")
    private Long firstAssignedTime;

    @Column(name = "second_assigned_time")
    private Long secondAssignedTime;

    @Column(name = "first_assigned_id")
    private String firstAssignedId;

    @Column(name = "first_assigned_doctor")
    private String firstAssignedDoctor;

    @Column(name = "second_assigned_id")
    private String secondAssignedId;

    @Column(name = "second_assigned_doctor")
    private String secondAssignedDoctor;

    @Column(name = "status")
    private String status;

    @Column(name = "hold_rejection_reason")
    private String holdRejectionReason;

    @Column(name = "order_date_time")
    private LocalDateTime orderDateTime;

    @Column(name = "order_time_millis")
    private Long orderTimeMillis;

    @Column(name = "approval_time_millis")
    private Long approvalTimeMillis;

    @Column(name = "reject_time_millis")
    private Long rejectTimeMillis;

    @Column(name = "cancelled_time_millis")
    private Long cancelledTimeMillis;

    /**
     * totalCalls is stored on its own. With four fixed call slots, a fifth call has no columns,
     * and nothing ties this count to the number of filled slots.
     */
    @Column(name = "total_calls")
    private Integer totalCalls;

    /**
     * Call start and end times are plain strings and are never parsed here.
     */
    @Column(name = "first_call_time")
    private String firstCallTime;

    @Column(name = "first_call_end_time")
    private String firstCallEndTime;

    @Column(name = "first_call_status")
    private String firstCallStatus;

    @Column(name = "first_call_duration")
    private Integer firstCallDuration;

    @Column(name = "first_call_disconnected_by")
    private String firstCallDisconnectedBy;

    @Column(name = "second_call_time")
    private String secondCallTime;

    @Column(name = "second_call_end_time")
    private String secondCallEndTime;

    @Column(name = "second_call_status")
    private String secondCallStatus;

    @Column(name = "second_call_duration")
    private Integer secondCallDuration;

    @Column(name = "second_call_disconnected_by")
    private String secondCallDisconnectedBy;

    @Column(name = "third_call_time")
    private String thirdCallTime;

    @Column(name = "third_call_end_time")
    private String thirdCallEndTime;

    @Column(name = "third_call_status")
    private String thirdCallStatus;

    @Column(name = "third_call_duration")
    private Integer thirdCallDuration;

    @Column(name = "third_call_disconnected_by")
    private String thirdCallDisconnectedBy;

    @Column(name = "fourth_call_time")
    private String fourthCallTime;

    @Column(name = "fourth_call_end_time")
    private String fourthCallEndTime;

    @Column(name = "fourth_call_status")
    private String fourthCallStatus;

    @Column(name = "fourth_call_duration")
    private Integer fourthCallDuration;

    /**
     * Each of the four call slots repeats the same five columns in the same order, so a new field
     * per call means editing all four.
     */
    @Column(name = "fourth_call_disconnected_by")
    private String fourthCallDisconnectedBy;
}

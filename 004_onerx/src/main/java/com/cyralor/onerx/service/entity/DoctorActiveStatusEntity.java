/*
 * Maps each row of doctor_active_status to a JPA entity holding a doctor's vendor, last action and
 * activity times, with Lombok generating accessors, equals, hashCode, constructors and a builder.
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
@Table(name = "doctor_active_status")
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DoctorActiveStatusEntity {
    /**
     * doctor_id is the primary key, so the table keeps at most one status row per doctor.
     */
    @Id
    @Column(name = "doctor_id", nullable = false)
    private String doctorId;

    @Column(name = "vendor_id", nullable = false)
    private String vendorId;

    @Column(name = "action", nullable = false)
    private String action;

    @Column(name = "last_activity_time_millis", nullable = false)
    private Long lastActivityTimeMillis;

    /**
     * Unlike the other columns, the break start, end and reason columns accept null.
     */
    @Column(name = "break_start_time_millis")
    private Long breakStartTimeMillis;

    @Column(name = "break_end_time_millis")
    private Long breakEndTimeMillis;

    @Column(name = "break_reason")
    private String breakReason;

    @Column(name = "last_rx_accepted_time_millis", nullable = false)
    private Long lastRxAcceptedTimeMillis;
}

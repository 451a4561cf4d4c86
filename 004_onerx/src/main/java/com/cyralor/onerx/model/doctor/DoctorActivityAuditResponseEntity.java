/*
 * Holds the doctor, the action and the last activity time, plus break start, end and reason; times
 * are nullable Long millisecond values.
 */
package com.cyralor.onerx.model.doctor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** One row of a doctor's activity history. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class DoctorActivityAuditResponseEntity {
    private String doctorId;
    private String doctorName;
    private String action;
    private Long lastActivityTimeMillis;
    private Long breakStartTimeMillis;
    private Long breakEndTimeMillis;
    private String breakReason;
}

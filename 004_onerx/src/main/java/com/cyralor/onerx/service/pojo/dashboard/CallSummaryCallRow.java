/*
 * Carries one call's identifiers, start time, duration, status and disconnect or failure detail,
 * with Lombok-generated accessors, builder and constructors.
 */
package com.cyralor.onerx.service.pojo.dashboard;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Builder
@Data
@NoArgsConstructor
public class CallSummaryCallRow {
    private String id;
    private String prescriptionId;
    private String doctorId;
    /**
     * Boxed, so it stays null when no start time is set.
     */
    private Long initTimeMillis;
    private Integer durationSeconds;
    private String status;
    private String disconnectedBy;
    private String failureReason;
}

/*
 * Holds one prescription's identifiers, status, call-later count, order time and hold or rejection
 * reason, with Lombok-generated accessors, builder and constructors.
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
public class CallSummaryPrescriptionRow {
    private String id;
    private String doctorId;
    private String status;
    /**
     * Primitive, so it is 0 when not set, while the boxed order time stays null.
     */
    private int callLaterCount;
    private Long orderTimeMillis;
    private String holdOrRejectionReason;
}

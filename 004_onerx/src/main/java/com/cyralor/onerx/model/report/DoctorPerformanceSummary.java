/*
 * Bean of five boxed Long totals with Lombok accessors, constructors and builder; any total may be
 * null when unset.
 */
package com.cyralor.onerx.model.report;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class DoctorPerformanceSummary {
    Long totalAssigned;
    Long totalApproved;
    Long totalRejected;
    Long totalCancelled;
    Long totalLoginMs;
}

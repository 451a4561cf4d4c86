/*
 * Filters for a transcription audit report: audit dates as strings (before and after), a doctor, a
 * status and a vendor.
 */
package com.cyralor.onerx.model.report;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class TranscriptionAuditReportRequest {
    private String auditDateAfter;
    private String auditDateBefore;
    private String doctorId;
    private String status;
    private String vendorId;
}

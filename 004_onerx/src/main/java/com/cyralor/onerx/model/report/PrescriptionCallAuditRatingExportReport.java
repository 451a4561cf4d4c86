/*
 * An export of call-audit rating rows: the field names for the header, and one
 * PrescriptionCallAuditRatingReport per row.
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
public class PrescriptionCallAuditRatingExportReport {
    private java.util.List<String> fields;
    private java.util.List<com.cyralor.onerx.model.report.PrescriptionCallAuditRatingReport> rows;
}

/*
 * Wraps several DiagnosisReportRequest entries so many reports can be created in one request.
 */
package com.cyralor.onerx.model.diagnosis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class CreateDiagnosisReportsRequest {
    private java.util.List<com.cyralor.onerx.model.diagnosis.DiagnosisReportRequest> reports;
}

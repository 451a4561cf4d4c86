/*
 * A stored diagnosis report: the request's fields plus an id and a creation time held as a
 * nullable Long in milliseconds.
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
public class DiagnosisReportDetails {
    private Long creationTimeMillis;
    private String id;
    private String name;
    private String phone;
    private String reportId;
    private String reportUrl;
    private String vendorId;
}

/*
 * Carries the inputs for building one report: vendor, doctor and status filters, a time range with
 * display labels, bucket locations for transcriptions and the report, and a file name; Lombok
 * generates accessors, constructors and a builder.
 */
package com.cyralor.onerx.model.reporting;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ReportBuildPayload {
    private String requestId;
    private String reportCode;
    private String vendorId;
    private String doctorId;
    private String status;
    /**
     * Primitive longs default to 0 when left unset, while the String fields default to null.
     */
    private long fromMillis;
    private long toMillis;
    private String fromLabel;
    private String toLabel;
    private String transcriptionsBucket;
    private String transcriptionsPrefix;
    private String reportsBucket;
    private String reportKey;
    private String fileName;
}

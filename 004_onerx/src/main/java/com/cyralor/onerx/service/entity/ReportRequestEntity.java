/*
 * Maps report_request rows, each one request for a report. A row holds its code, request text,
 * requester and vendor, its status, attempt count and error, and timing fields. For the produced
 * file it stores the bucket, key, name, size, row count, expiry and a PII flag.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "report_request")
public class ReportRequestEntity {
    /**
     * A boxed Integer, so a new row has null here, not 0, until a value is set.
     */
    private Integer attemptCount;
    private Boolean containsPii;
    private String errorMessage;
    private Long expiresOn;
    private String fileBucket;
    private String fileKey;
    private String fileName;
    private Long fileSizeBytes;
    /**
     * The caller sets this String id; nothing here generates one.
     */
    @Id
    private String id;
    private Long processedOn;
    private String reportCode;
    private String request;
    private String requestedBy;
    private Long requestedOn;
    private Long rowCount;
    private Long startedOn;
    private String status;
    private String subDetails;
    private String triggerType;
    private String vendorId;
}

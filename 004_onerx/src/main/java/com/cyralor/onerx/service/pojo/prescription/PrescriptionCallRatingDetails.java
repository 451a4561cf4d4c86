/*
 * An audit rating of a prescription call: who audited and when, call quality, compliance counts
 * and percentage, per-parameter scores in a name-to-BigDecimal map, total points, match
 * percentage, and the linked order, prescription and doctor. Scores use BigDecimal and times are
 * millisecond Longs; every field is a wrapper or reference and may be null.
 */
package com.cyralor.onerx.service.pojo.prescription;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class PrescriptionCallRatingDetails {
    private String auditedBy;
    private String auditedById;
    private String callQuality;
    private Long callRatingId;
    private java.math.BigDecimal complianceScorePct;
    private Integer complianceTotalApplicable;
    private Integer complianceTotalDone;
    private Long createTimeMillis;
    private String decisionAndAction;
    private String doctorId;
    private String doctorName;
    private String evidenceReason;
    private String facialSnapshotAudit;
    private String improvement;
    private Boolean invalidForAudit;
    private java.math.BigDecimal matchPercentage;
    private String medicines;
    private String orderApplicable;
    private String orderId;
    private String orderInvalidType;
    private String orderStatus;
    private java.util.Map<String,java.math.BigDecimal> parameters;
    private Long prescriptionCreateTimeMillis;
    private String prescriptionId;
    private String remarks;
    private java.math.BigDecimal totalPoints;
    private String vendorId;
}

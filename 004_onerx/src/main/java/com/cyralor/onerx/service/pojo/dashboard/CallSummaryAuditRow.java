/*
 * Holds one audit's identifier, compliance score and compliance label, with Lombok-generated
 * accessors, equality, a builder and both constructors.
 */
package com.cyralor.onerx.service.pojo.dashboard;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Builder
@Data
@NoArgsConstructor
public class CallSummaryAuditRow {
    private String auditId;
    private BigDecimal complianceScorePct;
    private String compliance;
}

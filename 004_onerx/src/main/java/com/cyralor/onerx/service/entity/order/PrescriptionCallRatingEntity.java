package com.cyralor.onerx.service.entity.order;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Entity representing a prescription call rating.
 * Maps to the prescription_call_rating table in the database.
 * Ratings are associated with prescriptions and contain various quality parameters.
 */
@Entity
@Table(name = "prescription_call_rating")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PrescriptionCallRatingEntity {

    /**
     * Unique identifier for the rating.
     * Auto-generated using identity strategy.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * Prescription ID (unique identifier for the prescription).
     */
    @Column(name = "prescription_id")
    private String prescriptionId;

    /**
     * Total points earned.
     */
    @Column(name = "total_points", precision = 4, scale = 1)
    private BigDecimal totalPoints;

    /**
     * Whether the order is invalid for audit purposes.
     */
    @Column(name = "invalid_for_audit")
    private Boolean invalidForAudit;

    /**
     * Type of invalidity.
     */
    @Column(name = "order_invalid_type")
    private String orderInvalidType;

    /**
     * Whether the order is applicable.
     */
    @Column(name = "order_applicable")
    private String orderApplicable;

    /**
     * Call quality rating.
     */
    @Column(name = "call_quality")
    private String callQuality;

    /**
     * Decision and action evaluation.
     */
    @Column(name = "decision_and_action")
    private String decisionAndAction;

    /**
     * Facial snapshot audit result.
     */
    @Column(name = "facial_snapshot_audit")
    private String facialSnapshotAudit;

    /**
     * Match percentage.
     */
    @Column(name = "match_percentage", precision = 5, scale = 2)
    private BigDecimal matchPercentage;

    /**
     * Evidence and reason for the audit.
     */
    @Column(name = "evidence_reason", columnDefinition = "TEXT")
    private String evidenceReason;

    /**
     * Remarks about the audit.
     */
    @Column(name = "remarks", columnDefinition = "TEXT")
    private String remarks;

    /**
     * Suggestions for improvement.
     */
    @Column(name = "improvement", columnDefinition = "TEXT")
    private String improvement;

    /**
     * User who performed the audit.
     */
    @Column(name = "audited_by")
    private String auditedBy;

    /**
     * Create time in Epoch millis.
     */
    @Column(name = "create_time_millis")
    private Long createTimeMillis;

    /**
     * Map of parameter names to their numeric scores.
     * Stored in a separate table.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "prescription_call_rating_parameters",
            joinColumns = @JoinColumn(name = "audit_id")
    )
    @MapKeyColumn(name = "parameter_name")
    @Column(name = "parameter_value", columnDefinition = "DECIMAL(3,1)")
    private Map<String, Double> parameters;
}

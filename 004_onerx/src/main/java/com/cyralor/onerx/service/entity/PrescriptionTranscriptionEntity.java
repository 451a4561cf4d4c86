/*
 * Maps each row of the table through JPA. Hibernate builds inserts from non-null fields and
 * updates from changed fields only, so unset values stay out of the SQL and any column defaults in
 * the table apply. Lombok supplies accessors, toString and equality over every field.
 */
package com.cyralor.onerx.service.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Persists one consultation transcription audit per row.
 * The per-area outputs (medicines, reconciliation, compliance, transcriptQuality,
 * transcriptionContext) are stored as text in dedicated LONGTEXT columns. Owning-entity references
 * ({@code prescriptionId}, {@code pharmacyOrderId}, {@code doctorId}, {@code auditId}) are plain
 * {@code @Column}s rather than entity associations.
 */
@Entity
@Table(name = "prescription_transcription")
@DynamicUpdate
@DynamicInsert
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class PrescriptionTranscriptionEntity {

    /**
     * The key is a caller-assigned string with no generation strategy, so it must be set before
     * the entity is persisted.
     */
    @Id
    @Column(name = "id")
    private String id;

    @Column(name = "audit_id")
    private String auditId;

    @Column(name = "prescription_id")
    private String prescriptionId;

    @Column(name = "pharmacy_order_id")
    private String pharmacyOrderId;

    @Column(name = "doctor_id")
    private String doctorId;

    @Column(name = "detected_language")
    private String detectedLanguage;

    @Column(name = "stt_model")
    private String sttModel;

    @Column(name = "transcript", columnDefinition = "LONGTEXT")
    private String transcript;

    @Column(name = "doctor_sentiment_label")
    private String doctorSentimentLabel;

    /**
     * Wrapper types here and below can hold null, so a missing value is left out of the dynamic
     * insert instead of being written as zero.
     */
    @Column(name = "doctor_sentiment_score")
    private Integer doctorSentimentScore;

    @Column(name = "medicines", columnDefinition = "LONGTEXT")
    private String medicines;

    @Column(name = "medicines_count")
    private Integer medicinesCount;

    @Column(name = "reconciliation_status")
    private String reconciliationStatus;

    @Column(name = "reconciliation", columnDefinition = "LONGTEXT")
    private String reconciliation;

    /**
     * BigDecimal keeps the percentage as an exact decimal rather than a binary floating-point
     * value.
     */
    @Column(name = "compliance_score_pct")
    private BigDecimal complianceScorePct;

    /**
     * These counts are stored next to the percentage, but nothing in this class checks that done
     * stays within applicable or that the percentage matches them.
     */
    @Column(name = "compliance_total_applicable")
    private Integer complianceTotalApplicable;

    @Column(name = "compliance_total_done")
    private Integer complianceTotalDone;

    @Column(name = "compliance", columnDefinition = "LONGTEXT")
    private String compliance;

    @Column(name = "transcript_quality", columnDefinition = "LONGTEXT")
    private String transcriptQuality;

    @Column(name = "transcription_context", columnDefinition = "LONGTEXT")
    private String transcriptionContext;

    @Column(name = "latency_ms")
    private Integer latencyMs;

    /**
     * These times are millisecond values held as Long, and no code here sets them, so callers must
     * fill both the create time and the update time.
     */
    @Column(name = "create_time_millis")
    private Long createTimeMillis;

    @Column(name = "update_time_millis")
    private Long updateTimeMillis;
}

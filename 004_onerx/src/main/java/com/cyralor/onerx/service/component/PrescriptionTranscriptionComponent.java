/*
 * Stores one transcription row per audit id. The row is found by auditId, or created carrying the
 * prescription, order and doctor ids. Its content fields and the scalar columns derived from the
 * request's JSON nodes are then overwritten before saving. A request without a prescriptionId is
 * logged and dropped; nothing is thrown to the caller.
 */
package com.cyralor.onerx.service.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.cyralor.onerx.model.transcription.SaveTranscriptionRequest;
import com.cyralor.onerx.service.entity.PrescriptionTranscriptionEntity;
import com.cyralor.onerx.service.repository.PrescriptionTranscriptionRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Persists prescription transcription output. Idempotent per {@code auditId}: a repeated request
 * for the same audit updates its row in place.
 *
 * <p>Scalar columns are populated from the nested analysis in addition to the JSON payloads.
 */
@Component(PrescriptionTranscriptionComponent.BEAN_NAME)
public class PrescriptionTranscriptionComponent {

    private static final Logger log = LogManager.getLogger(PrescriptionTranscriptionComponent.class);

    public static final String BEAN_NAME = "prescriptionTranscriptionComponent";

    @Resource(name = "prescriptionTranscriptionRepository")
    private PrescriptionTranscriptionRepository repository;

    /**
     * On a repeat request only content fields change. Prescription, order, doctor and creation
     * time are set only when the row is first created, so later requests cannot alter them.
     */
    public void saveTranscription(final SaveTranscriptionRequest request) {
        if (request == null || StringUtils.isBlank(request.getPrescriptionId())) {
            log.error("Cannot save transcription: missing prescriptionId");
            return;
        }

        final long now = System.currentTimeMillis();
        final PrescriptionTranscriptionEntity entity = repository.findByAuditId(request.getAuditId())
                .orElseGet(() -> {
                    final PrescriptionTranscriptionEntity created = new PrescriptionTranscriptionEntity();
                    created.setId(UUID.randomUUID().toString());
                    created.setAuditId(request.getAuditId());
                    created.setPrescriptionId(request.getPrescriptionId());
                    created.setPharmacyOrderId(request.getOrderId());
                    created.setDoctorId(request.getDoctorId());
                    created.setCreateTimeMillis(now);
                    return created;
                });

        entity.setDetectedLanguage(request.getDetectedLanguage());
        entity.setSttModel(request.getSttModel());
        entity.setTranscript(request.getTranscript());
        entity.setLatencyMs(request.getLatencyMs());
        // Set on new and existing rows alike, so a new row starts with equal create and update
        // times.
        entity.setUpdateTimeMillis(now);

        final JsonNode sentiment = request.getDoctorSentiment();
        // With no sentiment in the request, an existing row keeps its earlier label and score.
        if (sentiment != null) {
            entity.setDoctorSentimentLabel(OneRxUtil.asText(sentiment.get("label")));
            entity.setDoctorSentimentScore(OneRxUtil.asInt(sentiment.get("score")));
        }

        final JsonNode medicines = request.getMedicines();
        // The medicines JSON is always overwritten. The count is the element count for an array
        // (e.g. three medicines gives 3) and null for a missing node or any non-array.
        entity.setMedicines(OneRxUtil.toJson(medicines));
        // Only arrays are counted.
        entity.setMedicinesCount(medicines != null && medicines.isArray() ? medicines.size() : null);

        final JsonNode reconciliation = request.getReconciliation();
        // A JSON null node is treated like a missing one, and both leave the status null.
        entity.setReconciliationStatus(reconciliation != null && !reconciliation.isNull()
                ? OneRxUtil.asText(reconciliation.get("match_status")) : null);
        entity.setReconciliation(OneRxUtil.toJson(reconciliation));

        final JsonNode compliance = request.getCompliance();
        // percentage, total_applicable and total_done are read from the nested compliance_score
        // object. If compliance or that object is absent, each helper is handed null.
        final JsonNode score = compliance != null ? compliance.get("compliance_score") : null;
        entity.setComplianceScorePct(OneRxUtil.asBigDecimal(score != null ? score.get("percentage") : null));
        entity.setComplianceTotalApplicable(OneRxUtil.asInt(score != null ? score.get("total_applicable") : null));
        entity.setComplianceTotalDone(OneRxUtil.asInt(score != null ? score.get("total_done") : null));
        entity.setCompliance(OneRxUtil.toJson(compliance));

        entity.setTranscriptQuality(OneRxUtil.toJson(request.getTranscriptQuality()));
        entity.setTranscriptionContext(OneRxUtil.toJson(request.getTranscriptionContext()));

        // One save covers both the insert and the update case.
        repository.save(entity);
        log.info("Saved transcription for prescriptionId {}", request.getPrescriptionId());
    }
}

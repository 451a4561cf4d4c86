/*
 * Jackson-mapped data model for an audit rating of a prescription call, carrying reviewer scores
 * and remarks, a free-form map of numeric parameters, and an optional nested compliance breakdown.
 * The breakdown groups checks into named sections, each mapping a check name to its outcome, plus
 * a summary score. Lombok generates the accessors, constructors and builder, so the classes hold
 * no logic of their own.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Lombok adds a no-arg constructor for Jackson, an all-args constructor, a builder, and accessors
 * with equals, hashCode and toString. Unlike the nested classes, this class has no ignoreUnknown,
 * so under Jackson's default settings an unrecognised top-level property fails deserialization.
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
public class PrescriptionCallRating {

    @JsonProperty("id")
    private Long id;

    @JsonProperty("prescriptionId")
    private String prescriptionId;

    @JsonProperty("vendorId")
    private String vendorId;

    /**
     * BigDecimal keeps the parsed decimal exactly rather than rounding it to a binary double.
     */
    @JsonProperty("totalPoints")
    private BigDecimal totalPoints;

    @JsonProperty("remarks")
    private String remarks;

    @JsonProperty("improvement")
    private String improvement;

    @JsonProperty("invalidForAudit")
    private Boolean invalidForAudit;

    @JsonProperty("orderInvalidType")
    private String orderInvalidType;

    @JsonProperty("orderApplicable")
    private String orderApplicable;

    @JsonProperty("callQuality")
    private String callQuality;

    @JsonProperty("decisionAndAction")
    private String decisionAndAction;

    @JsonProperty("facialSnapshotAudit")
    private String facialSnapshotAudit;

    @JsonProperty("matchPercentage")
    private BigDecimal matchPercentage;

    @JsonProperty("evidenceReason")
    private String evidenceReason;

    @JsonProperty("auditedBy")
    private String auditedBy;

    @JsonProperty("createTimeMillis")
    private Long createTimeMillis;

    /**
     * Values are boxed Doubles, so a key may map to null.
     */
    @JsonProperty("parameters")
    private Map<String, Double> parameters;

    @JsonProperty("compliance")
    private ComplianceResult compliance;

    @JsonProperty("transcript")
    private String transcript;

    /**
     * Fields map JSON snake_case keys to camelCase names. Any section missing from the input stays
     * null, not an empty map.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ComplianceResult {

        @JsonProperty("doctor_introduction")
        private Map<String, ParameterResult> doctorIntroduction;

        @JsonProperty("patient_verification")
        private Map<String, ParameterResult> patientVerification;

        @JsonProperty("special_safety_verification")
        private Map<String, ParameterResult> specialSafetyVerification;

        @JsonProperty("clinical_assessment")
        private Map<String, ParameterResult> clinicalAssessment;

        @JsonProperty("clinical_decision")
        private Map<String, ParameterResult> clinicalDecision;

        @JsonProperty("medication_safety")
        private Map<String, ParameterResult> medicationSafety;

        @JsonProperty("communication_quality")
        private Map<String, ParameterResult> communicationQuality;

        @JsonProperty("prescription_quality")
        private Map<String, ParameterResult> prescriptionQuality;

        @JsonProperty("compliance_score")
        private ComplianceScore complianceScore;

    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ParameterResult {

        /**
         * These carry no JsonProperty, so they bind to the keys done, evidence and na. The boxed
         * Booleans stay null when a key is absent, rather than defaulting to false.
         */
        private Boolean done;
        private String evidence;
        private Boolean na;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ComplianceScore {

        /**
         * All three values are stored as received. Nothing in this class derives percentage from
         * the two totals.
         */
        @JsonProperty("total_applicable")
        private Integer totalApplicable;

        @JsonProperty("total_done")
        private Integer totalDone;

        private Integer percentage;
    }
}

/*
 * Holds one row of a prescription call audit report as a plain data object that Jackson reads from
 * and writes to JSON under property names identical to the field names. Lombok's @Data generates
 * getters, setters, equals, hashCode and toString for every field, and the toString leaves out
 * vendorId, doctorName and parameterColumns. The object can be filled either field by field
 * through the no-argument constructor and setters, or all at once through the all-arguments
 * constructor.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;

import lombok.Data;
import lombok.ToString;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * With ignoreUnknown set, JSON properties that match no field are skipped during deserialization
 * instead of raising an error, so extra columns in the input do not break the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
@Data
@ToString(exclude = {"vendorId", "doctorName", "parameterColumns"})
public class PrescriptionCallAuditRatingReport {

    // The fields from vendorId to doctorName are public, so callers can read or write them
    // directly as well as through the generated accessors; the fields from medicines onward are
    // private and are reached only through those accessors.
    @JsonProperty("vendorId")
    public String vendorId;

    @JsonProperty("orderId")
    public String orderId;

    @JsonProperty("prescriptionId")
    public String prescriptionId;

    @JsonProperty("orderStatus")
    public String orderStatus;

    @JsonProperty("orderDate")
    public String orderDate;

    @JsonProperty("doctorId")
    public String doctorId;

    @JsonProperty("doctorName")
    public String doctorName;

    @JsonProperty("medicines")
    private String medicines;

    // Boxed Boolean, Integer and BigDecimal types let these fields stay null when the JSON omits
    // them, rather than defaulting to false or zero.
    @JsonProperty("orderValidForAudit")
    private Boolean orderValidForAudit;

    @JsonProperty("orderInvalidType")
    private String orderInvalidType;

    @JsonProperty("orderApplicable")
    private String orderApplicable;

    @JsonProperty("callQuality")
    private String callQuality;

    @JsonProperty("decisionAndAction")
    private String decisionAndAction;

    @JsonProperty("totalPoints")
    private BigDecimal totalPoints;

    @JsonProperty("remarks")
    private String remarks;

    @JsonProperty("improvement")
    private String improvement;

    @JsonProperty("facialSnapshotAudit")
    private String facialSnapshotAudit;

    @JsonProperty("matchPercentage")
    private BigDecimal matchPercentage;

    @JsonProperty("evidenceReason")
    private String evidenceReason;

    @JsonProperty("auditedById")
    private String auditedById;

    @JsonProperty("auditedBy")
    private String auditedBy;

    @JsonProperty("auditedDate")
    private String auditedDate;

    @JsonProperty("complianceTotalApplicable")
    private Integer complianceTotalApplicable;

    @JsonProperty("complianceTotalDone")
    private Integer complianceTotalDone;

    @JsonProperty("complianceScorePct")
    private BigDecimal complianceScorePct;

    // Starts as an empty HashMap, so an object built with the no-argument constructor can have
    // entries added straight away without a null check.
    @JsonProperty("parameterColumns")
    private Map<String, BigDecimal> parameterColumns = new HashMap<String, BigDecimal>();

    // Leaves parameterColumns as the empty map from its initializer and every other field null.
    public PrescriptionCallAuditRatingReport() {
    }

    // Assigns each argument to the field of the same name, in declaration order.
    public PrescriptionCallAuditRatingReport(final String vendorId, final String orderId, final String prescriptionId,
                                             final String orderStatus, final String orderDate, final String doctorId,
                                             final String doctorName, final String medicines, final Boolean orderValidForAudit,
                                             final String orderInvalidType, final String orderApplicable, final String callQuality,
                                             final String decisionAndAction, final BigDecimal totalPoints, final String remarks,
                                             final String improvement, final String facialSnapshotAudit,
                                             final BigDecimal matchPercentage, final String evidenceReason, final String auditedById,
                                             final String auditedBy, final String auditedDate, final Integer complianceTotalApplicable,
                                             final Integer complianceTotalDone, final BigDecimal complianceScorePct,
                                             final Map<String, BigDecimal> parameterColumns) {
        this.vendorId = vendorId;
        this.orderId = orderId;
        this.prescriptionId = prescriptionId;
        this.orderStatus = orderStatus;
        this.orderDate = orderDate;
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.medicines = medicines;
        this.orderValidForAudit = orderValidForAudit;
        this.orderInvalidType = orderInvalidType;
        this.orderApplicable = orderApplicable;
        this.callQuality = callQuality;
        this.decisionAndAction = decisionAndAction;
        this.totalPoints = totalPoints;
        this.remarks = remarks;
        this.improvement = improvement;
        this.facialSnapshotAudit = facialSnapshotAudit;
        this.matchPercentage = matchPercentage;
        this.evidenceReason = evidenceReason;
        this.auditedById = auditedById;
        this.auditedBy = auditedBy;
        this.auditedDate = auditedDate;
        this.complianceTotalApplicable = complianceTotalApplicable;
        this.complianceTotalDone = complianceTotalDone;
        this.complianceScorePct = complianceScorePct;
        // Stores the caller's map reference rather than a copy, so later changes to that map show
        // up in this report; passing null leaves the field null instead of the empty default.
        this.parameterColumns = parameterColumns;
    }
}

/*
 * Holds the filter criteria for a prescription call-audit rating report as a mutable bean that
 * Jackson fills from JSON. Each property is bound by the same name on both its field and its
 * setter, and unknown keys are dropped. Every filter is optional: an absent key leaves the field
 * null, and the two Boolean fields keep null apart from false. equals and hashCode cover all
 * eleven fields with null-safe comparisons, so requests with the same filters match as map keys or
 * set members. Dates and identifiers stay as raw strings; nothing in this class parses or checks
 * them.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;

/**
 * Keys with no matching property are skipped rather than making deserialization fail, so callers
 * may send a larger payload than this class reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
public class PrescriptionCallAuditRatingReportRequest {

    /**
     * The date bounds are kept as plain text, and equals compares them as text, so two spellings
     * of the same moment count as different requests.
     */
    @JsonProperty("creationDateAfter")
    public String creationDateAfter;
    @JsonProperty("creationDateBefore")
    public String creationDateBefore;
    /**
     * The fields are public and also have annotated setters, so code may assign directly without
     * going through the setter; both paths write the same value.
     */
    @JsonProperty("vendorId")
    public String vendorId;
    @JsonProperty("status")
    public String status;
    /**
     * The Boolean wrapper lets null mean that the filter was not given, which is distinct from an
     * explicit false.
     */
    @JsonProperty("callAudited")
    public Boolean callAudited;
    @JsonProperty("orderApplicable")
    public String orderApplicable;
    /**
     * This flag follows the same null convention as callAudited: null is the no-filter case, not
     * false.
     */
    @JsonProperty("orderInvalidForAudit")
    public Boolean orderInvalidForAudit;
    @JsonProperty("orderInvalidType")
    public String orderInvalidType;
    @JsonProperty("callQuality")
    public String callQuality;
    @JsonProperty("decisionAndAction")
    public String decisionAndAction;
    @JsonProperty("facialSnapshotAudit")
    public String facialSnapshotAudit;

    public String getCreationDateAfter() {
        return this.creationDateAfter;
    }

    public String getCreationDateBefore() {
        return this.creationDateBefore;
    }

    public String getVendorId() {
        return this.vendorId;
    }

    public String getStatus() {
        return this.status;
    }

    public Boolean getCallAudited() {
        return this.callAudited;
    }

    public String getOrderApplicable() {
        return this.orderApplicable;
    }

    public Boolean getOrderInvalidForAudit() {
        return this.orderInvalidForAudit;
    }

    public String getOrderInvalidType() {
        return this.orderInvalidType;
    }

    public String getCallQuality() {
        return this.callQuality;
    }

    public String getDecisionAndAction() {
        return this.decisionAndAction;
    }

    public String getFacialSnapshotAudit() {
        return this.facialSnapshotAudit;
    }

    @JsonProperty("creationDateAfter")
    public void setCreationDateAfter(final String creationDateAfter) {
        this.creationDateAfter = creationDateAfter;
    }

    @JsonProperty("creationDateBefore")
    public void setCreationDateBefore(final String creationDateBefore) {
        this.creationDateBefore = creationDateBefore;
    }

    @JsonProperty("vendorId")
    public void setVendorId(final String vendorId) {
        this.vendorId = vendorId;
    }

    @JsonProperty("status")
    public void setStatus(final String status) {
        this.status = status;
    }

    @JsonProperty("callAudited")
    public void setCallAudited(final Boolean callAudited) {
        this.callAudited = callAudited;
    }

    @JsonProperty("orderApplicable")
    public void setOrderApplicable(final String orderApplicable) {
        this.orderApplicable = orderApplicable;
    }

    @JsonProperty("orderInvalidForAudit")
    public void setOrderInvalidForAudit(final Boolean orderInvalidForAudit) {
        this.orderInvalidForAudit = orderInvalidForAudit;
    }

    @JsonProperty("orderInvalidType")
    public void setOrderInvalidType(final String orderInvalidType) {
        this.orderInvalidType = orderInvalidType;
    }

    @JsonProperty("callQuality")
    public void setCallQuality(final String callQuality) {
        this.callQuality = callQuality;
    }

    @JsonProperty("decisionAndAction")
    public void setDecisionAndAction(final String decisionAndAction) {
        this.decisionAndAction = decisionAndAction;
    }

    @JsonProperty("facialSnapshotAudit")
    public void setFacialSnapshotAudit(final String facialSnapshotAudit) {
        this.facialSnapshotAudit = facialSnapshotAudit;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PrescriptionCallAuditRatingReportRequest)) return false;
        final PrescriptionCallAuditRatingReportRequest other = (PrescriptionCallAuditRatingReportRequest) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to refuse base-class instances.
        if (!other.canEqual(this)) return false;
        // The two Boolean fields are compared first, then the String fields; all eleven fields
        // take part.
        final Object this$callAudited = this.getCallAudited();
        final Object other$callAudited = other.getCallAudited();
        if (this$callAudited == null ? other$callAudited != null : !this$callAudited.equals(other$callAudited))
            return false;
        final Object this$orderInvalidForAudit = this.getOrderInvalidForAudit();
        final Object other$orderInvalidForAudit = other.getOrderInvalidForAudit();
        if (this$orderInvalidForAudit == null ? other$orderInvalidForAudit != null : !this$orderInvalidForAudit.equals(other$orderInvalidForAudit))
            return false;
        final Object this$creationDateAfter = this.getCreationDateAfter();
        final Object other$creationDateAfter = other.getCreationDateAfter();
        if (this$creationDateAfter == null ? other$creationDateAfter != null : !this$creationDateAfter.equals(other$creationDateAfter))
            return false;
        final Object this$creationDateBefore = this.getCreationDateBefore();
        final Object other$creationDateBefore = other.getCreationDateBefore();
        if (this$creationDateBefore == null ? other$creationDateBefore != null : !this$creationDateBefore.equals(other$creationDateBefore))
            return false;
        final Object this$vendorId = this.getVendorId();
        final Object other$vendorId = other.getVendorId();
        if (this$vendorId == null ? other$vendorId != null : !this$vendorId.equals(other$vendorId)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$orderApplicable = this.getOrderApplicable();
        final Object other$orderApplicable = other.getOrderApplicable();
        if (this$orderApplicable == null ? other$orderApplicable != null : !this$orderApplicable.equals(other$orderApplicable))
            return false;
        final Object this$orderInvalidType = this.getOrderInvalidType();
        final Object other$orderInvalidType = other.getOrderInvalidType();
        if (this$orderInvalidType == null ? other$orderInvalidType != null : !this$orderInvalidType.equals(other$orderInvalidType))
            return false;
        final Object this$callQuality = this.getCallQuality();
        final Object other$callQuality = other.getCallQuality();
        if (this$callQuality == null ? other$callQuality != null : !this$callQuality.equals(other$callQuality))
            return false;
        final Object this$decisionAndAction = this.getDecisionAndAction();
        final Object other$decisionAndAction = other.getDecisionAndAction();
        if (this$decisionAndAction == null ? other$decisionAndAction != null : !this$decisionAndAction.equals(other$decisionAndAction))
            return false;
        final Object this$facialSnapshotAudit = this.getFacialSnapshotAudit();
        final Object other$facialSnapshotAudit = other.getFacialSnapshotAudit();
        if (this$facialSnapshotAudit == null ? other$facialSnapshotAudit != null : !this$facialSnapshotAudit.equals(other$facialSnapshotAudit))
            return false;
        return true;
    }

    /**
     * Subclasses that add state can override this to return false for plain instances, which stops
     * a base object from equalling a richer subclass object.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PrescriptionCallAuditRatingReportRequest;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $callAudited = this.getCallAudited();
        // A null field contributes 43 instead of its own hash. For example, with both Booleans
        // null, the result runs 1*59+43 = 102 and then 102*59+43 = 6061.
        result = result * PRIME + ($callAudited == null ? 43 : $callAudited.hashCode());
        final Object $orderInvalidForAudit = this.getOrderInvalidForAudit();
        result = result * PRIME + ($orderInvalidForAudit == null ? 43 : $orderInvalidForAudit.hashCode());
        final Object $creationDateAfter = this.getCreationDateAfter();
        result = result * PRIME + ($creationDateAfter == null ? 43 : $creationDateAfter.hashCode());
        final Object $creationDateBefore = this.getCreationDateBefore();
        result = result * PRIME + ($creationDateBefore == null ? 43 : $creationDateBefore.hashCode());
        final Object $vendorId = this.getVendorId();
        result = result * PRIME + ($vendorId == null ? 43 : $vendorId.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $orderApplicable = this.getOrderApplicable();
        result = result * PRIME + ($orderApplicable == null ? 43 : $orderApplicable.hashCode());
        final Object $orderInvalidType = this.getOrderInvalidType();
        result = result * PRIME + ($orderInvalidType == null ? 43 : $orderInvalidType.hashCode());
        final Object $callQuality = this.getCallQuality();
        result = result * PRIME + ($callQuality == null ? 43 : $callQuality.hashCode());
        final Object $decisionAndAction = this.getDecisionAndAction();
        result = result * PRIME + ($decisionAndAction == null ? 43 : $decisionAndAction.hashCode());
        final Object $facialSnapshotAudit = this.getFacialSnapshotAudit();
        result = result * PRIME + ($facialSnapshotAudit == null ? 43 : $facialSnapshotAudit.hashCode());
        // Int overflow in the repeated multiply-and-add wraps silently, which is harmless for a
        // hash value.
        return result;
    }

    /**
     * Jackson needs this no-argument constructor to create the object before it applies the
     * setters.
     */
    public PrescriptionCallAuditRatingReportRequest() {
    }

    /**
     * Arguments are positional, and several neighbouring parameters are Strings, so passing them
     * in the wrong order still compiles but fills the wrong filters.
     */
    public PrescriptionCallAuditRatingReportRequest(final String creationDateAfter, final String creationDateBefore, final String vendorId, final String status, final Boolean callAudited, final String orderApplicable, final Boolean orderInvalidForAudit, final String orderInvalidType, final String callQuality, final String decisionAndAction, final String facialSnapshotAudit) {
        this.creationDateAfter = creationDateAfter;
        this.creationDateBefore = creationDateBefore;
        this.vendorId = vendorId;
        this.status = status;
        this.callAudited = callAudited;
        this.orderApplicable = orderApplicable;
        this.orderInvalidForAudit = orderInvalidForAudit;
        this.orderInvalidType = orderInvalidType;
        this.callQuality = callQuality;
        this.decisionAndAction = decisionAndAction;
        this.facialSnapshotAudit = facialSnapshotAudit;
    }

    @Override
    public String toString() {
        // Each value comes through its getter and is concatenated, so null fields appear as the
        // text "null".
        return "PrescriptionCallAuditRatingReportRequest(creationDateAfter=" + this.getCreationDateAfter() + ", creationDateBefore=" + this.getCreationDateBefore() + ", status=" + this.getStatus() + ", callAudited=" + this.getCallAudited() + ", orderApplicable=" + this.getOrderApplicable() + ", orderInvalidForAudit=" + this.getOrderInvalidForAudit() + ", orderInvalidType=" + this.getOrderInvalidType() + ", callQuality=" + this.getCallQuality() + ", decisionAndAction=" + this.getDecisionAndAction() + ", facialSnapshotAudit=" + this.getFacialSnapshotAudit() + ")";
    }
}

/*
 * View model that mirrors the fields of ChemistEntity, using Boolean where the entity has
 * primitive flags. It adds consultationFlowEditable, which the entity does not have. from builds
 * an instance by bean-property copy, so an entity field appears here only if a property of the
 * same name and a compatible type exists. Add any new entity field on both sides.
 */
package com.cyralor.onerx.service.chemist.model;

import com.cyralor.onerx.service.chemist.entity.ChemistEntity;

import org.springframework.beans.BeanUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A chemist as the admin resources and pages show it: the stored fields, plus whether the
 * consultation flow may still be changed.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ChemistDetails {
    private String address;
    private Boolean blockOnInsufficientBalance;
    private String city;
    private Integer consultNoShowSeconds;
    private String consultationFlow;
    private Boolean consultationOnChemistDevice;
    private String createBy;
    private Long createTimeMillis;
    private Boolean doNotCallPatient;
    private String documentUrls;
    private String drugLicenseNumber;
    private Boolean fitnessBillReassessment;
    private Boolean fitnessCertificateToPatient;
    private Integer fitnessCertificateValidityMonths;
    private String fitnessEmployerName;
    private Boolean fitnessRequireVaccinationProof;
    private Boolean fitnessRosterPrefillEnabled;
    private String gstNumber;
    private String id;
    private String logoUrl;
    private String name;
    private String otpChannel;
    private String otpRecipientMode;
    private String ownerEmail;
    private String ownerName;
    private String ownerPhone;
    private String parentVendorId;
    private Boolean pharmacyCallEnabled;
    private String pincode;
    private Integer qrGraceSeconds;
    private Integer qrRefreshSeconds;
    private Boolean qrScanWebhookEnabled;
    private Boolean routeToParentVendor;
    private String state;
    private String status;
    private String updateBy;
    private Long updateTimeMillis;
    private String vendorId;
    /**
     * from does not set this, because the entity has no such property. It stays null until the
     * caller fills it in.
     */
    private Boolean consultationFlowEditable;

    /**
     * Copies the properties that match by name. An entity field with no same-named property here
     * is skipped without any error.
     */
    public static ChemistDetails from(final ChemistEntity entity) {
        final ChemistDetails details = new ChemistDetails();
        BeanUtils.copyProperties(entity, details);
        return details;
    }
}

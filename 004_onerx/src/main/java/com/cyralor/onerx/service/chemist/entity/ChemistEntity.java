/*
 * JPA entity for the chemists table. It holds a chemist's identity, owner contact details, licence
 * and tax numbers, and per-chemist switches for consultations, fitness certificates, QR codes and
 * OTP delivery. ChemistDetails.from copies it into the admin view.
 */
package com.cyralor.onerx.service.chemist.entity;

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
@Table(name = "chemists")
public class ChemistEntity {
    private String address;
    private Boolean blockOnInsufficientBalance;
    private String city;
    private Integer consultNoShowSeconds;
    private String consultationFlow;
    /**
     * Five switches in this entity are primitive boolean. They default to false and can never be
     * null, unlike the Boolean settings beside them.
     */
    private boolean consultationOnChemistDevice;
    private String createBy;
    private Long createTimeMillis;
    private Boolean doNotCallPatient;
    private String documentUrls;
    private String drugLicenseNumber;
    private Boolean fitnessBillReassessment;
    private boolean fitnessCertificateToPatient;
    private Integer fitnessCertificateValidityMonths;
    private String fitnessEmployerName;
    private Boolean fitnessRequireVaccinationProof;
    private boolean fitnessRosterPrefillEnabled;
    private String gstNumber;
    /**
     * The id has no generator, so it must be set before saving.
     */
    @Id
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
    private boolean qrScanWebhookEnabled;
    private boolean routeToParentVendor;
    private String state;
    private String status;
    private String updateBy;
    private Long updateTimeMillis;
    private String vendorId;
}

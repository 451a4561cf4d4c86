/*
 * Request body for creating a chemist. It carries the settable fields of ChemistEntity but not id,
 * vendorId, status, logoUrl, the OTP settings or the audit fields, so a caller cannot set those
 * through it. Its flags are Boolean, so null can mark a flag the caller left out, while the
 * entity's primitive flags cannot hold null.
 */
package com.cyralor.onerx.service.chemist.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class ChemistCreateRequest {
    private String address;
    private Boolean blockOnInsufficientBalance;
    private String city;
    private Integer consultNoShowSeconds;
    private String consultationFlow;
    private Boolean consultationOnChemistDevice;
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
    private String name;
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
}

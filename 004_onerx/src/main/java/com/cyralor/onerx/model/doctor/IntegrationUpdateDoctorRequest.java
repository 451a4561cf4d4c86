/*
 * Bundles optional doctor profile fields into one update body with no doctor code of its own.
 * Because nulls are omitted on write, only the fields a caller sets are sent.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class IntegrationUpdateDoctorRequest {

    @JsonProperty("signatureUrl")
    private String signatureUrl;

    @JsonProperty("profilePicUrl")
    private String profilePicUrl;

    @JsonProperty("kycPhotoUrl")
    private String kycPhotoUrl;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("speciality")
    private String speciality;

    @JsonProperty("education")
    private String education;

    @JsonProperty("vendorId")
    private String vendorId;

    /**
     * Dates are plain strings; this class neither parses nor checks their format.
     */
    @JsonProperty("joiningDate")
    private String joiningDate;

    @JsonProperty("lastWorkingDay")
    private String lastWorkingDay;

    @JsonProperty("employmentType")
    private String employmentType;

    @JsonProperty("updatedBy")
    private String updatedBy;

    @JsonProperty("supportedLanguages")
    private List<String> supportedLanguages;

    /**
     * Boxed Integer, so an unset year stays null and is omitted rather than written as 0.
     */
    @JsonProperty("experienceSinceYear")
    private Integer experienceSinceYear;
}

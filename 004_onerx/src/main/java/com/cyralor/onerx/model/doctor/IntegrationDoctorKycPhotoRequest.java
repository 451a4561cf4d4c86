/*
 * JSON body pairing a doctor code with a KYC photo URL.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Null fields are dropped when written, and unknown incoming properties are ignored when read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class IntegrationDoctorKycPhotoRequest {

    @JsonProperty("doctorCode")
    private String doctorCode;

    @JsonProperty("kycPhotoUrl")
    private String kycPhotoUrl;
}

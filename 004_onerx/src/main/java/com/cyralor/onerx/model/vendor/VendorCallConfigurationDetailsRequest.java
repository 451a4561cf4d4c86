/*
 * Carries one vendor's call configuration as a JSON body: Jackson binds each field to the key
 * named on it and drops any key not named, while Lombok generates accessors, toString, a builder
 * and no-argument and all-argument constructors.
 */
package com.cyralor.onerx.model.vendor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@AllArgsConstructor
@Builder
@NoArgsConstructor
@ToString
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class VendorCallConfigurationDetailsRequest {

    @JsonProperty("id")
    private Long id;

    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("callingPartner")
    private String callingPartner;

    @JsonProperty("callerId")
    private String callerId;

    @JsonProperty("gatewayName")
    private String gatewayName;

    /**
     * Absent from the JSON, this primitive stays false rather than null, so a missing key reads as
     * not primary.
     */
    @JsonProperty("primary")
    private boolean primary;

    /**
     * The key matches only as spelled here, with the capital I.
     */
    @JsonProperty("createTimeMIllis")
    private Long createTimeMIllis;

    @JsonProperty("updateTimeMillis")
    private Long updateTimeMillis;

    @JsonProperty("vendorC2cEndPoint")
    private String vendorC2cEndPoint;

    @JsonProperty("authorizationHeaderName")
    private String authorizationHeaderName;

    @JsonProperty("authorizationHeaderValue")
    private String authorizationHeaderValue;

    @JsonProperty("callerIds")
    private List<String> callerIds;
}

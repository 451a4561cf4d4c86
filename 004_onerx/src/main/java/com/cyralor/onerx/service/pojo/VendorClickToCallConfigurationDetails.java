/*
 * Carries one vendor's click-to-call setup: the calling partner and gateway, the endpoint to call,
 * the authorization header to send, and the caller IDs to use.
 */
package com.cyralor.onerx.service.pojo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class VendorClickToCallConfigurationDetails {

    private Long id;

    private String vendorId;

    private String callingPartner;

    private String callerId;

    private String gatewayName;

    /**
     * Lombok generates isPrimary and setPrimary for this boolean.
     */
    private boolean primary;

    private Long createTimeMIllis;

    private Long updateTimeMillis;

    private String vendorC2cEndPoint;

    private String authorizationHeaderName;

    private String authorizationHeaderValue;

    private List<String> callerIds;

}

/*
 * Maps vendor_click_to_call_configuration rows: a vendor's caller id, calling partner and gateway,
 * endpoint and authorization header, a primary flag, and timestamps.
 */
package com.cyralor.onerx.service.entity;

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
@Table(name = "vendor_click_to_call_configuration")
public class VendorClickToCallConfigurationEntity {
    private String callerId;
    private String vendorId;
    private String callingPartner;
    private String gatewayName;
    /**
     * Mapped to column is_primary. As a primitive boolean it defaults to false, and Lombok names
     * its getter isPrimary().
     */
    @javax.persistence.Column(name = "is_primary")
    private boolean primary;
    private Long createTimeMIllis;
    private Long updateTimeMillis;
    private String vendorC2cEndPoint;
    private String authorizationHeaderName;
    private String authorizationHeaderValue;
    /**
     * The caller must set this String id before saving.
     */
    @Id
    private String id;
}

/*
 * Request body for changing a vendor's scheduling settings, with the vendor named by vendorId.
 * Every setting has a wrapper type, so any of them may be null when a caller leaves it out.
 */
package com.cyralor.onerx.scheduler.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class UpdateVendorRequest {
    private Integer concurrentDoctors;
    private String defaultLanguage;
    private Long delayAfterHold;
    private Integer languageFallbackAfterSeconds;
    private String languageRoutingMode;
    private Integer rxMaxBlockTime;
    private Integer rxMaxHoldTime;
    private Long rxNotificationInterval;
    private String vendorId;
}

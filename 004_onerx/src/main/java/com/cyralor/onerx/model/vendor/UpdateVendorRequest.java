/*
 * The vendor settings form: name, active flag, doctor concurrency, language routing and fallback,
 * hold and block timings, and an IP whitelist.
 */
package com.cyralor.onerx.model.vendor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The vendor form: every field is written to the vendor as given.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class UpdateVendorRequest {
    private String id;
    private String name;
    /**
     * active, immediateUnblock and useAsyncDoctorAssignemnt are primitives, so an absent value
     * arrives as false; the boxed fields arrive as null.
     */
    private boolean active;
    private Integer concurrentDoctors;
    private String defaultLanguage;
    private String languageRoutingMode;
    private Integer languageFallbackAfterSeconds;
    private Long maxHoldTimeMillis;
    private Long maxBlockTimeMillis;
    private Long delayAfterHoldTimeMillis;
    private Long rxNotificationInterval;
    private Boolean hasDedicatedDoctorPool;
    private boolean immediateUnblock;
    private boolean useAsyncDoctorAssignemnt;
    /**
     * A single string here, while VendorDetails keeps the whitelist as a list.
     */
    private String whitelistIpAddresses;
}

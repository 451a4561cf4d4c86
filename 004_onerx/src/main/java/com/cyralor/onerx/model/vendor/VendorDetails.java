/*
 * Full settings of a vendor: identity, logos and background image, doctor working hours, doctor
 * pool and concurrency, language routing, hold, block and notification timings, SIP calling, the
 * medicine and procedure search endpoints, its auth server config and an IP whitelist.
 */
package com.cyralor.onerx.model.vendor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class VendorDetails {
    /**
     * The primitive booleans read false when unset; the boxed Boolean fields read null.
     */
    private boolean active;
    private Integer concurrentDoctors;
    private String defaultLanguage;
    private Long delayAfterHoldTimeMillis;
    private String drWorkingHourFrom;
    private String drWorkingHourTo;
    private Boolean fullFledgeConsultation;
    private Boolean hasDedicatedDoctorPool;
    private String id;
    private boolean immediateUnblock;
    private Integer languageFallbackAfterSeconds;
    private String languageRoutingMode;
    private String logo;
    private Long maxBlockTimeMillis;
    private Long maxHoldTimeMillis;
    private String name;
    private String onerxApiKey;
    private String roleName;
    private Long rxNotificationInterval;
    private boolean sipCallingEnabled;
    private boolean useAsyncDoctorAssignemnt;
    private String vcBackgroundImageUrl;
    private com.cyralor.onerx.service.pojo.VendorAuthServerConfig vendorAuthServerConfig;
    private com.cyralor.onerx.model.vendor.VendorMedicineSearchEndpointConfig vendorMedicineSearchEndpointConfig;
    private com.cyralor.onerx.model.vendor.VendorProcedureSearchEndpointConfig vendorProcedureSearchEndpointConfig;
    private String logoPrescription;
    /**
     * Builder.Default makes the builder start from an empty list, as the no-args constructor does;
     * the all-args constructor takes whatever it is given.
     */
    @Builder.Default
    private java.util.List<String> whitelistIpAddresses = new java.util.ArrayList<>();
}

/*
 * Maps vendors rows, holding a vendor's settings. These cover on/off flags, doctor concurrency,
 * hold and block limits in milliseconds, language routing, search endpoint configs, API key and
 * allowed IPs, and image file names. The OAuth server settings are kept as JSON through
 * VendorAuthServerConfigConverter.
 */
package com.cyralor.onerx.service.entity;

import com.cyralor.onerx.service.pojo.VendorAuthServerConfig;

import javax.persistence.Convert;
import javax.persistence.Column;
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
@Table(name = "vendors")
public class VendorEntity {
    /**
     * active lives in column is_active. As a primitive boolean it starts false and cannot be null.
     */
    @Column(name = "is_active")
    private boolean active;
    private Boolean fullFledgeConsultation;
    @Column(name = "vendors_own_c2c_partner_enabled")
    private Boolean vendorsOwnC2cPartnerEnabled;
    private Boolean allowRxReassign;
    private Boolean allowAddNewMedicine;
    private Integer concurrentDoctors;
    private Long createdTimeMillis;
    private String defaultLanguage;
    private Long delayAfterHoldTimeMillis;
    private Boolean hasDedicatedDoctorPool;
    /**
     * The vendor's String key is set by the caller; nothing here generates it.
     */
    @Id
    private String id;
    /**
     * A primitive boolean, so false unless set.
     */
    private boolean immediateUnblock;
    private Integer languageFallbackAfterSeconds;
    private String languageRoutingMode;
    private Long maxBlockTimeMillis;
    private Long maxHoldTimeMillis;
    private String medicineSearchEndPointConfig;
    private String name;
    private String onerxApiKey;
    private String procedureSearchEndPointConfig;
    private String roleName;
    private Long rxNotificationInterval;
    /**
     * The explicit name maps this field to column use_async_doctor_assignment.
     */
    @Column(name = "use_async_doctor_assignment")
    private boolean useAsyncDoctorAssignemnt;
    /**
     * Read and written through the converter. A null config is stored as null, and a null or empty
     * column loads as null.
     */
    @Convert(converter = VendorAuthServerConfigConverter.class)
    private VendorAuthServerConfig vendorAuthServerConfig;
    private String whitelistIpAddresses;
    /** Stored file names of the vendor's images (see FileStorageComponent.VENDOR_DOCUMENTS). */
    private String logo;
    private String logoPrescription;
    private String vcBackgroundImage;
    /**
     * A primitive boolean, so it defaults to false.
     */
    private boolean sipCallingEnabled;
}

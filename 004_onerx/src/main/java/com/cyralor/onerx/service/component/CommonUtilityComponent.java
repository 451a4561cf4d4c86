/*
 * Reads per-vendor settings from the cache manager and turns absent or blank values into defaults.
 * The key is the vendor id joined directly to a property suffix. Beyond typed property getters, it
 * answers vendor-level questions: the logo file name, whether the current time falls in the doctor
 * working hours, SIP calling for a vendor and doctor, and the offline-acceptance flag from cached
 * one-time settings. Lookup failures in those question methods are logged and mapped to a fixed
 * fallback instead of being thrown.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.constant.OnetimeEnum;
import com.cyralor.onerx.service.repository.DoctorRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component(value = CommonUtilityComponent.BEAN_NAME)
public class CommonUtilityComponent {
    
    private static final Logger log = LogManager.getLogger(CommonUtilityComponent.class);

    public static final String BEAN_NAME = "commonUtilityComponent";

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "doctorRepository")
    private DoctorRepository doctorRepository;

    /**
     * A null defaultValue must not reach the unboxed boolean return when the property is absent or
     * blank.
     */
    public boolean getVendorBooleanPropertyOrDefault(final String vendorId, final String propertyName, final Boolean defaultValue) {
        // The key is plain concatenation with no separator, so vendor "V1" and suffix "@_@x" give
        // "V1@_@x"; callers supply the separator inside the suffix.
        final String prop = vendorId + propertyName;
        return Optional.ofNullable(onerxCacheManager.getVendorProperty(prop))
            .filter(StringUtils::isNotBlank)
            .map(Boolean::parseBoolean)
            .orElse(defaultValue);
    }

    /**
     * A blank value such as "  " comes back as null, like an absent one; non-blank values are
     * returned untrimmed.
     */
    public String getVendorStringPropertyOrDefault(final String vendorId, final String key) {
        final String valueInString = onerxCacheManager.getVendorProperty(vendorId + key);

        return Optional.ofNullable(valueInString)
            .filter(StringUtils::isNotBlank)
            .orElse(null);
    }

    public String getVendorStringPropertyOrDefault(final String vendorId, final String key, final String defaultValue) {
        final String valueInString = onerxCacheManager.getVendorProperty(vendorId + key);

        return Optional.ofNullable(valueInString)
                .filter(StringUtils::isNotBlank)
                .orElse(defaultValue);
    }

    /**
     * Only null or blank values fall back; a value like "abc" or " 5" makes parseInt throw
     * NumberFormatException to the caller.
     */
    public Integer getVendorIntegerPropertyOrDefault(final String vendorId, final String key, final Integer defaultValue) {
        final String valueInString = onerxCacheManager.getVendorProperty(vendorId + key);

        return Optional.ofNullable(valueInString)
            .filter(StringUtils::isNotBlank)
            .map(Integer::parseInt)
            .orElse(defaultValue);
    }


    /**
     * Splits on commas, trims and drops empty pieces, so "a, ,b," gives [a, b]; absent or blank
     * values give a new empty list.
     */
    public List<String> getVendorStringPropertyListValueOrDefault(final String vendorId, final String key) {

        return Optional.ofNullable(onerxCacheManager.getVendorProperty(vendorId + key))
            .map(String::valueOf)
            .map(propertyValue -> Arrays.stream(propertyValue.split(","))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList()))
            .orElseGet(ArrayList::new);
    }

    /**
     * Blank, non-numeric, zero or negative values all give 30; the value is trimmed first, so " 45
     * " gives 45 and "-3" gives 30.
     */
    public int getMaxDaysRxWritingAllowed(final String vendorId) {

        final String propertyConstant = "@_@max.days.rx.writing.allowed";
        final int defaultValue = 30;

        String configured = onerxCacheManager.getVendorProperty(vendorId + propertyConstant);
        if (StringUtils.isBlank(configured)) {
            return defaultValue;
        }

        try {
            int parsed = Integer.parseInt(configured.trim());
            return parsed > 0 ? parsed : defaultValue;
        } catch (NumberFormatException ignored) {
            log.error("Invalid {} value '{}' for vendorId: {}. Falling back to {}.", propertyConstant, configured, vendorId, defaultValue);
            return defaultValue;
        }

    }

    /**
     * Same rules as the rx-writing limit with a default of 2: "0" or "abc" gives 2, "5" gives 5.
     */
    public int getCallMeLaterLimit(final String vendorId) {

        final String propertyConstant = "@_@call.me.later.limit";
        final int defaultVendorLimit = 2;

        String configured = onerxCacheManager.getVendorProperty(vendorId + propertyConstant);
        if (StringUtils.isBlank(configured)) {
            return defaultVendorLimit;
        }

        try {
            int parsed = Integer.parseInt(configured.trim());
            return parsed > 0 ? parsed : defaultVendorLimit;
        } catch (NumberFormatException ignored) {
            log.error("Invalid {} value '{}' for vendorId: {}. Falling back to {}.", propertyConstant, configured, vendorId, defaultVendorLimit);
            return defaultVendorLimit;
        }

    }

    /**
     * Any exception from the cache lookup or from reading the logo is logged with the vendor id
     * and turned into null.
     */
    public String getVendorLogoFileName(final String vendorId) {
        try {
            VendorDetails vendor = onerxCacheManager.getVendor(vendorId);
            return vendor.getLogo();
        } catch (Exception e) {
            log.error("Failed to get logo for vendorId: {}", vendorId, e);

            return null;
        }
    }

    /**
     * If either bound is blank there is no restriction and the order is allowed. Otherwise the
     * current epoch time must lie between both converted bounds, inclusive. The vendor must not be
     * null.
     */
    public boolean checkIfOrderWithinWorkingHour(final VendorDetails vendor) {
        if (StringUtils.isBlank(vendor.getDrWorkingHourFrom()) || StringUtils.isBlank(vendor.getDrWorkingHourTo())) {
            return true;
        } else {
            long startWorkingTimeMillis = DateTimeUtility.timeToMillis(vendor.getDrWorkingHourFrom());
            long endWorkingTimeMillis = DateTimeUtility.timeToMillis(vendor.getDrWorkingHourTo());
            long currentTimeMillis = System.currentTimeMillis();
            return startWorkingTimeMillis <= currentTimeMillis && currentTimeMillis <= endWorkingTimeMillis;
        }
    }

    public Boolean vendorSipCallingEnabled(final String vendorId) {
        // Vendor id "ROOT", in any case, never has SIP calling and is answered without a cache
        // lookup.
        if ("ROOT".equalsIgnoreCase(vendorId)) {
            return Boolean.FALSE;
        }
        try {
            return onerxCacheManager.getVendor(vendorId).isSipCallingEnabled();
        } catch (Exception e) {
            log.error("Failed to get sip config for vendorId: {}", vendorId, e);

            return Boolean.FALSE;
        }
    }

    /**
     * The vendor must have SIP enabled first. After that, a doctor is excluded only when its
     * sipEnabled flag is exactly FALSE. A null flag, a blank doctorId, an unknown doctor or a
     * repository error all yield TRUE.
     */
    public Boolean sipCallingEnabled(final String vendorId, final String doctorId) {
        // Comparing with Boolean.TRUE treats a null vendor answer as disabled.
        if (!Boolean.TRUE.equals(vendorSipCallingEnabled(vendorId))) {
            return Boolean.FALSE;
        }
        if (StringUtils.isBlank(doctorId)) {
            return Boolean.TRUE;
        }
        try {
            return doctorRepository.findById(doctorId)
                    .map(doctor -> !Boolean.FALSE.equals(doctor.getSipEnabled()))
                    .orElse(Boolean.TRUE);
        } catch (Exception e) {
            log.error("Failed to read sip flag for doctorId: {}", doctorId, e);

            return Boolean.TRUE;
        }
    }

    /**
     * Only the first one-time entry's value counts, parsed so that only "true" enables it; an
     * empty list or any failure gives false.
     */
    public boolean allowRxAcceptanceForOfflineStatus() {
        try {

            List<OneTime> oneTimes = onerxCacheManager.getOnetimes(OnetimeEnum.ALLOW_OFFLINE_RX_ACCEPTANCE.getName()).getOnetimes();

            if (CollectionUtils.isNotEmpty(oneTimes)) {
                return Boolean.parseBoolean(oneTimes.get(0).getValue());
            }

            return false;

        } catch (Exception e) {
            log.error("Failed to get allow rx active status: {}", e);

            return false;
        }
    }

}

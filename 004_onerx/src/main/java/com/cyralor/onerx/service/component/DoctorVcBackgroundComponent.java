package com.cyralor.onerx.service.component;

import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.chemist.component.ChemistPoolVendorComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Resolves the background image shown behind the doctor's video stream.
 *
 * <p>The uploaded background of the first vendor that has one is used, checked in this order:
 *
 * <ol>
 *   <li>the chemist's vendor, when the order vendor is a pool vendor and the chemist of the
 *       prescription's consultation is found;</li>
 *   <li>that chemist's parent vendor;</li>
 *   <li>the order's vendor;</li>
 *   <li>{@code daily.co.doctor.background.image} when none has an uploaded background.</li>
 * </ol>
 *
 * <p>Lookup failures are logged and treated as no background.
 */
@Component(value = DoctorVcBackgroundComponent.BEAN_NAME)
public class DoctorVcBackgroundComponent {

    private static final Logger log = LogManager.getLogger(DoctorVcBackgroundComponent.class);

    public static final String BEAN_NAME = "doctorVcBackgroundComponent";

    /**
     * Defaults to an empty string, so getBackgroundImage can return "" rather than null.
     */
    @Value("${daily.co.doctor.background.image:}")
    private String defaultBackgroundImage;

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "chemistPoolVendorComponent")
    private ChemistPoolVendorComponent poolVendorComponent;

    @Resource(name = "chemistConsultationRepository")
    private ChemistConsultationRepository chemistConsultationRepository;

    @Resource(name = "chemistRepository")
    private ChemistRepository chemistRepository;

    public String getBackgroundImage(final String orderVendorId, final String prescriptionId) {
        List<String> candidateVendorIds = candidateVendorIds(orderVendorId, prescriptionId);
        // The first non-blank uploaded image wins. Later candidates are not looked up.
        for (String vendorId : candidateVendorIds) {
            String image = uploadedBackgroundImage(vendorId);
            if (StringUtils.isNotBlank(image)) {
                return image;
            }
        }
        return defaultBackgroundImage;
    }

    /**
     * The vendors to look an uploaded background up on, most specific first. The list is not
     * de-duplicated; the order is what makes the chemist win over the order's vendor.
     */
    private List<String> candidateVendorIds(final String orderVendorId, final String prescriptionId) {
        // The same vendor can appear twice, for example when the chemist's vendor is also the
        // order vendor. A repeat only costs one more cache lookup.
        List<String> vendorIds = new ArrayList<>();
        ChemistEntity chemist = findChemist(orderVendorId, prescriptionId);
        if (chemist != null) {
            // Added without a blank check. A blank or unknown id simply yields no image.
            vendorIds.add(chemist.getVendorId());
            if (StringUtils.isNotBlank(chemist.getParentVendorId())) {
                vendorIds.add(chemist.getParentVendorId());
            }
        }
        if (StringUtils.isNotBlank(orderVendorId)) {
            vendorIds.add(orderVendorId);
        }
        return vendorIds;
    }

    private String uploadedBackgroundImage(final String vendorId) {
        try {
            VendorDetails vendor = onerxCacheManager.getVendor(vendorId);
            // A vendor missing from the cache counts as having no background.
            return vendor == null ? null : vendor.getVcBackgroundImageUrl();
        } catch (Exception e) {
            // The exception is not passed to the logger, so no stack trace is recorded.
            log.warn("Could not read video background for vendor {}", vendorId);
            return null;
        }
    }

    private ChemistEntity findChemist(final String orderVendorId, final String prescriptionId) {
        // A blank prescriptionId or a non-pool order vendor skips the chemist lookups entirely.
        if (!poolVendorComponent.isPoolVendor(orderVendorId) || StringUtils.isBlank(prescriptionId)) {
            return null;
        }
        try {
            ChemistConsultationEntity consultation = chemistConsultationRepository.findByPrescriptionId(prescriptionId).orElse(null);
            if (consultation == null) {
                return null;
            }
            return chemistRepository.findById(consultation.getChemistId()).orElse(null);
        } catch (Exception e) {
            log.error("Error while resolving chemist for video background. (rxId={})", prescriptionId, e);
            return null;
        }
    }
}

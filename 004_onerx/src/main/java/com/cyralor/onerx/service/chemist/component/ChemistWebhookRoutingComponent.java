package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistConsultationRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.pojo.Webhook;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Resolves the {@code vendorId} to use for an outbound webhook. For regular vendors, just passes
 * the order's vendorId through. For pool vendors, finds the chemist of the consultation and
 * returns the chemist's own vendorId — but only if that vendor has a webhook endpoint
 * configured. If not, we fall back to the pool vendor.
 */
@Component("chemistWebhookRoutingComponent")
public class ChemistWebhookRoutingComponent {

  private static final Logger log = LogManager.getLogger(ChemistWebhookRoutingComponent.class);
  public static final String BEAN_NAME = "chemistWebhookRoutingComponent";

  @Resource(name = "chemistConsultationRepository")
  private ChemistConsultationRepository consultationRepository;

  @Resource(name = "chemistRepository")
  private ChemistRepository chemistRepository;

  @Resource(name = "1rxCacheManager")
  private OnerxCacheManager onerxCacheManager;

  @Resource(name = "chemistPoolVendorComponent")
  private ChemistPoolVendorComponent poolVendorComponent;

  /**
   * @param orderVendorId  the vendor string on the order. May be a pool vendor.
   * @param prescriptionId prescription id — used first to look up the consultation. May be null.
   * @param orderId        order id, used when no consultation is found by prescription. May be null.
   */
  public String resolveWebhookVendorId(final String orderVendorId, final String prescriptionId,
                                       final String orderId) {
    if (!poolVendorComponent.isPoolVendor(orderVendorId)) {
      return orderVendorId;
    }
    try {
      ChemistEntity chemist = findChemist(prescriptionId, orderId);
      if (chemist == null) {
        return orderVendorId;
      }
      if (!hasEndpointConfigured(chemist.getVendorId())) {
        log.info("No webhook endpoint configured for chemist vendor {}; falling back to {}",
            chemist.getVendorId(), orderVendorId);
        return orderVendorId;
      }
      return chemist.getVendorId();
    } catch (Exception e) {
      log.error("Error while resolving chemist webhook vendor. (rxId={}, orderId={})", prescriptionId,
          orderId, e);
      return orderVendorId;
    }
  }

  /**
   * Convenience: resolves directly from a {@link ChemistEntity}, for when the chemist is
   * already known.
   *
   * @param chemist the chemist row, may be null
   */
  public String resolveWebhookVendorIdForChemist(final ChemistEntity chemist) {
    if (chemist != null && hasEndpointConfigured(chemist.getVendorId())) {
      return chemist.getVendorId();
    }
    // Otherwise let the pool-vendor helper pick the vendor
    return poolVendorComponent.forChemist(chemist);
  }

  private ChemistEntity findChemist(final String prescriptionId, final String orderId) {
    ChemistConsultationEntity consultation = null;
    if (StringUtils.isNotBlank(prescriptionId)) {
      consultation = consultationRepository.findByPrescriptionId(prescriptionId).orElse(null);
    }
    if (consultation == null && StringUtils.isNotBlank(orderId)) {
      consultation = consultationRepository.findById(orderId).orElse(null);
    }
    if (consultation == null) {
      return null;
    }
    return chemistRepository.findById(consultation.getChemistId()).orElse(null);
  }

  private boolean hasEndpointConfigured(final String vendorId) {
    if (StringUtils.isBlank(vendorId)) {
      return false;
    }
    try {
      Webhook webhook = onerxCacheManager.getWebhookByVendorId(vendorId);
      return webhook != null
          && (StringUtils.isNotBlank(webhook.getWebhookUrlForPrescriptionEnd())
              || StringUtils.isNotBlank(webhook.getOrderWebhookEndpoint())
              || StringUtils.isNotBlank(webhook.getOrderStatusWebhookEndpoint()));
    } catch (ResourceNotFoundException e) {
      return false;
    }
  }
}

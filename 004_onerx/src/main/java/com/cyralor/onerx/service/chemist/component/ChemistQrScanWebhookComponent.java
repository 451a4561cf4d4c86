/*
 * When a chemist with the QR-scan webhook flag set is scanned, the component resolves the vendor
 * that receives that chemist's webhooks and loads that vendor's webhook settings from the cache.
 * It then sends a PUT to the vendor's order-status endpoint through the shared webhook component,
 * along with the vendor's authorization token. Sending stops quietly at each missing piece: the
 * flag is off, no config exists, order flow is off or no endpoint is set. The component holds no
 * state of its own, so calls for different scans are independent.
 */
package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.model.order.OrderStatusResponseEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.PrescriptionComponent;
import com.cyralor.onerx.service.component.WebhookComponent;
import com.cyralor.onerx.service.constant.WebhookEventEnum;
import com.cyralor.onerx.service.pojo.Webhook;

import javax.annotation.Resource;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

/**
 * Sends a {@code QR_CODE_SCANNED} order-status webhook to the chemist's vendor
 * when a QR scan happens, if the chemist has it enabled. The {@code scanId}
 * is sent as the {@code pharmacyOrderId}.
 *
 * <p>Fully best-effort: the webhook must never affect the scan, so any
 * failure is logged and swallowed.</p>
 */
@Component (ChemistQrScanWebhookComponent.BEAN_NAME)
public class ChemistQrScanWebhookComponent
{
  private static final Logger log = LogManager.getLogger (ChemistQrScanWebhookComponent.class);

  public static final String BEAN_NAME = "chemistQrScanWebhookComponent";

  @Resource (name = "chemistWebhookRoutingComponent")
  private ChemistWebhookRoutingComponent webhookRoutingComponent;

  @Resource (name = "chemistDeviceOperatorComponent")
  private ChemistDeviceOperatorComponent deviceOperatorComponent;

  @Resource (name = "1rxCacheManager")
  private OnerxCacheManager onerxCacheManager;

  @Resource (name = "prescriptionComponent")
  private PrescriptionComponent prescriptionComponent;

  @Resource (name = "webhookComponent")
  private WebhookComponent webhookComponent;

  public void sendQrCodeScanned (final ChemistEntity chemist, final String scanId, final long scanTimeMillis, final String deviceId)
  {
    // Returning before the try also keeps chemist non-null inside the catch block, which logs its
    // id.
    if (chemist == null || !chemist.isQrScanWebhookEnabled ()) return;
    try
    {
      final String vendorId = webhookRoutingComponent.resolveWebhookVendorIdForChemist (chemist);
      final Webhook webhookConfig;
      // A missing config gets its own catch so it is logged with the vendor id and ends the send
      // without reaching the generic handler below.
      try
      {
        webhookConfig = onerxCacheManager.getWebhookByVendorId (vendorId);
      }
      catch (final ResourceNotFoundException e)
      {
        log.error ("Webhook config not found for vendorId = {}", vendorId, e);
        return;
      }
      // BooleanUtils.isTrue counts a null flag as false, so a vendor whose order flow is unset is
      // skipped just like one set to false.
      if (!BooleanUtils.isTrue (webhookConfig.getOrderFlowEnabled ())
          || StringUtils.isBlank (webhookConfig.getOrderStatusWebhookEndpoint ()))
      {
        log.info ("Order status webhook endpoint not configured for {}", vendorId);
        return;
      }
      final OrderStatusResponseEntity payload = OrderStatusResponseEntity.builder ()
        .pharmacyOrderId (scanId)
        .status (WebhookEventEnum.QR_CODE_SCANNED.name ())
        .scanTimeMillis (scanTimeMillis)
        // device operator email, falling back to the chemist owner email
        .user (resolveUser (chemist, deviceId))
        .chemistName (StringUtils.trimToNull (chemist.getName ()))
        .build ();
      // The scan id is passed both inside the payload as pharmacyOrderId and as a separate
      // argument, and the event name travels alongside the payload's status.
      webhookComponent.processPrescriptionWebhookRequest (
        vendorId,
        payload,
        webhookConfig.getOrderStatusWebhookEndpoint (),
        scanId,
        HttpMethod.PUT,
        null,
        webhookConfig,
        prescriptionComponent.getAuthorizationToken (vendorId),
        WebhookEventEnum.QR_CODE_SCANNED.name ());
    }
    catch (final Exception e)
    {
      log.error ("Error while sending QR_CODE_SCANNED webhook for chemist {}", chemist.getId (), e);
    }
  }

  /** Device operator email, falling back to the chemist owner email. */
  private String resolveUser (final ChemistEntity chemist, final String deviceId)
  {
    final String operatorEmail = deviceOperatorComponent.getOperatorEmail (deviceId);
    // Any blank operator email, including one of only whitespace, falls back to the chemist's
    // owner email.
    return StringUtils.isNotBlank (operatorEmail) ? operatorEmail : chemist.getOwnerEmail ();
  }
}

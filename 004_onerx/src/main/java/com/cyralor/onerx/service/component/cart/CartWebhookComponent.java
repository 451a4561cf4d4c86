/*
 * Looks up a vendor's update-cart webhook endpoint and posts cart-flow payloads to it through
 * WebhookComponent. The post uses the vendor's webhook configuration and the authorization token
 * from PrescriptionComponent. Both methods read the configuration from the cache manager and trim
 * the endpoint, so a blank or whitespace-only value counts as no endpoint. Neither method throws
 * on a missing endpoint: endpointFor returns null and send logs and skips.
 */
package com.cyralor.onerx.service.component.cart;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.model.cart.CartWebhookPayload;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.PrescriptionComponent;
import com.cyralor.onerx.service.component.WebhookComponent;
import com.cyralor.onerx.service.pojo.Webhook;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

/**
 * Sends the update-cart webhooks for the cart flow to the vendor's configured endpoint, over the
 * existing outbound webhook infrastructure and reusing the vendor's authorization token.
 */
@Component(CartWebhookComponent.BEAN_NAME)
public class CartWebhookComponent {

    private static final Logger log = LogManager.getLogger(CartWebhookComponent.class);

    public static final String BEAN_NAME = "cartWebhookComponent";

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;

    @Resource(name = "webhookComponent")
    private WebhookComponent webhookComponent;

    /** The vendor's configured update-cart endpoint, or null if it has none. */
    public String endpointFor(final String vendorId) {
        try {
            return StringUtils.trimToNull(onerxCacheManager.getWebhookByVendorId(vendorId).getUpdateCartWebhookEndpoint());
        } catch (ResourceNotFoundException e) {
            // Only a missing webhook configuration is mapped to null; other exceptions propagate
            // to the caller.
            return null;
        }
    }

    public void send(final String vendorId, final CartWebhookPayload payload) {
        try {
            Webhook webhookConfig = onerxCacheManager.getWebhookByVendorId(vendorId);
            String url = StringUtils.trimToNull(webhookConfig.getUpdateCartWebhookEndpoint());
            if (url == null) {
                log.error("No update cart endpoint for vendor {}; {} for {} not sent", vendorId, payload.getEvent(), payload.getPharmacyOrderId());
                return;
            }
            // The payload's pharmacy order id goes in as the request reference and its event as
            // the event label, and the request is sent as a POST.
            webhookComponent.processPrescriptionWebhookRequest(vendorId, payload, url, payload.getPharmacyOrderId(), HttpMethod.POST, null,
                    webhookConfig, prescriptionComponent.getAuthorizationToken(vendorId), payload.getEvent());
        } catch (Exception e) {
            // Any failure, including a vendor with no webhook configuration at all, is only logged
            // here, so the caller gets no signal that the webhook was not delivered.
            log.error("Error while sending {} for {} to vendor {}", payload.getEvent(), payload.getPharmacyOrderId(), vendorId, e);
        }
    }

}

/*
 * A vendor's webhook settings: prescription start and end URLs, auth headers, file upload options
 * and the order-flow endpoints.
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
public class WebhookConfigUpdateRequest {
    private java.util.Map<String,String> authHeaders;
    private String vendorId;
    private String webhookUrlForPrescriptionStart;
    private String webhookUrlForPrescriptionEnd;
    /**
     * This is a primitive, so an absent fileUpload arrives as false; orderFlowEnabled is boxed and
     * arrives as null.
     */
    private boolean fileUpload;
    private String fileUploadAttributeName;
    private String fileUploadHttpMethod;
    private Boolean orderFlowEnabled;
    private String orderStatusWebhookEndpoint;
    private String orderWebhookEndpoint;
    private String updateCartWebhookEndpoint;
}

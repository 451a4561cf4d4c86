/*
 * Holds one webhook delivery record for JSON: the order and prescription it concerns, the target
 * URL and HTTP method, trigger and response times, status, failure reason, payload and event name.
 * Lombok supplies the accessors and both constructors, and null fields are left out when it is
 * serialized.
 */
package com.cyralor.onerx.model.notifications;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WebhookHistoryDetails {

    /**
     * Primitive, so it is never null and is always written, as 0 when unset.
     */
    @JsonProperty("id")
    private long id;

    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;

    @JsonProperty("prescriptionId")
    private String prescriptionId;

    @JsonProperty("url")
    private String url;

    @JsonProperty("httpMethod")
    private String httpMethod;

    @JsonProperty("triggeredTimeMillis")
    private Long triggeredTimeMillis;

    @JsonProperty("responseTimeMillis")
    private Long responseTimeMillis;

    @JsonProperty("status")
    private String status;

    @JsonProperty("failureReason")
    private String failureReason;

    @JsonProperty("payload")
    private String payload;

    @JsonProperty("eventName")
    private String eventName;
}

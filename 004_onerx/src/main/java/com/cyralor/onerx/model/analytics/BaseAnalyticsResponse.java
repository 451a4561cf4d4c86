package com.cyralor.onerx.model.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Contains metadata generically associated to an entity, like
 * vendorId, prxId and orderId.
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BaseAnalyticsResponse {


    /**
     * Each id stays null unless set through the builder, setters or all-args constructor; none has
     * a default.
     */
    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("prxId")
    private String prxId;

    @JsonProperty("orderId")
    private String orderId;

}

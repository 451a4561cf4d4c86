/*
 * Carries order counts for a received-date range, split into bucket fields, and is built with the
 * Lombok builder.
 */
package com.cyralor.onerx.model.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DoctorSLAResponseEntity {
    /**
     * Explicit JSON names fix the serialized keys, so renaming a field leaves the output
     * unchanged.
     */
    @JsonProperty("orderReceivedStartDate")
    private Date orderReceivedStartDate;

    @JsonProperty("orderReceivedEndDate")
    private Date orderReceivedEndDate;

    @JsonProperty("totalOrders")
    private Long totalOrders;

    @JsonProperty("less10")
    private Long less10;

    @JsonProperty("in10and20")
    private Long in10and20;

    @JsonProperty("in20and30")
    private Long in20and30;

    @JsonProperty("in30and40")
    private Long in30and40;

    @JsonProperty("in40and50")
    private Long in40and50;

    @JsonProperty("in50and60")
    private Long in50and60;

    /**
     * No code here checks the bucket counts against totalOrders.
     */
    @JsonProperty("more60")
    private Long more60;
}

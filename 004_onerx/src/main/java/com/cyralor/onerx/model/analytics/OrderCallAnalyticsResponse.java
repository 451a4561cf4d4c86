/*
 * Carries order and call analytics as a JSON-mapped value object: a date window for when orders
 * were received, overall totals, and approved, rejected and cancelled counts split across call
 * indexes 1 to 4. Lombok generates the accessors, equality, string form and builder.
 */
package com.cyralor.onerx.model.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Date;

/**
 * The all-args constructor is package-private, so code outside this package creates instances
 * through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Builder
@EqualsAndHashCode
@ToString
public class OrderCallAnalyticsResponse {
    /**
     * Each JSON key matches its field name, so renaming a field keeps the wire format unchanged.
     */
    @JsonProperty("orderReceivedStartDate")
    private Date orderReceivedStartDate;
    
    @JsonProperty("orderReceivedEndDate")
    private Date orderReceivedEndDate;
    
    /**
     * Counts use boxed Long, so any count the builder leaves unset stays null rather than zero.
     */
    @JsonProperty("totalOrders")
    private Long totalOrders;
    
    @JsonProperty("totalCalls")
    private Long totalCalls;
    
    @JsonProperty("totalApproved")
    private Long totalApproved;
    
    @JsonProperty("totalRejected")
    private Long totalRejected;
    
    @JsonProperty("totalCancelled")
    private Long totalCancelled;
    
    /**
     * The per-outcome counts run from 1 to 4 calls; there is no field for a fifth or later call.
     */
    @JsonProperty("approved1Call")
    private Long approved1Call;
    
    @JsonProperty("approved2Call")
    private Long approved2Call;
    
    @JsonProperty("approved3Call")
    private Long approved3Call;
    
    @JsonProperty("approved4Call")
    private Long approved4Call;
    
    @JsonProperty("rejected1Call")
    private Long rejected1Call;
    
    @JsonProperty("rejected2Call")
    private Long rejected2Call;
    
    @JsonProperty("rejected3Call")
    private Long rejected3Call;
    
    @JsonProperty("rejected4Call")
    private Long rejected4Call;
    
    @JsonProperty("cancelled1Call")
    private Long cancelled1Call;
    
    @JsonProperty("cancelled2Call")
    private Long cancelled2Call;
    
    @JsonProperty("cancelled3Call")
    private Long cancelled3Call;
    
    @JsonProperty("cancelled4Call")
    private Long cancelled4Call;

}

/*
 * Holds one doctor's stats for JSON output, with each field written under a key identical to its
 * name; Lombok generates the accessors and a builder.
 */
package com.cyralor.onerx.model.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import lombok.Builder;
import lombok.Data;

/**
 * Contains model that represents data for doctor's
 * stats.
 *
 */
@Data
@Builder
public class DoctorAnalyticsResponse{


    /**
     * The two dates bound the order-received window these stats cover.
     */
    @JsonProperty("orderReceivedStartDate")
    private Date orderReceivedStartDate;

    @JsonProperty("orderReceivedEndDate")
    private Date orderReceivedEndDate;

    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("onlineDoctors")
    private Integer onlineDoctors;

    @JsonProperty("name")
    private String name;

    @JsonProperty("email")
    private String email;

    @JsonProperty("vendor")
    private String vendor;

    /**
     * The break times are epoch milliseconds held as boxed Longs, so an unset time stays null
     * rather than zero.
     */
    @JsonProperty("breakStartTimeMillis")
    private Long breakStartTimeMillis;

    @JsonProperty("breakEndTimeMillis")
    private Long breakEndTimeMillis;

    @JsonProperty("breakReason")
    private String breakReason;

    @JsonProperty("action")
    private String action;

    /**
     * The boxed Boolean lets onOrder be null when unknown, unlike false.
     */
    @JsonProperty("onOrder")
    private Boolean onOrder;

    @JsonProperty("lastRxAcceptedTimeMillis")
    private Long lastRxAcceptedTimeMillis;

}

/*
 * Holds one doctor's order counts and time totals for a period as a JSON-mapped report row.
 * Jackson fills it through the no-args constructor and ignores unknown properties, while Lombok
 * supplies accessors, equality, constructors and a builder.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * toString prints only the period times and the two ratio fields, so the identifiers, counts and
 * durations never appear in its output.
 */
@Data
@ToString(of = {"startTime", "endTime", "updatedOn", "assignedOrderByLoginHrs", "assignedOrderByAvailableHrs"})
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorPerformance {
    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("doctorName")
    private String doctorName;

    @JsonProperty("startTime")
    private Long startTime;

    @JsonProperty("endTime")
    private Long endTime;

    @JsonProperty("updatedOn")
    private Long updatedOn;

    // The zero initializers take effect only through the no-args constructor, Jackson included;
    // without @Builder.Default the builder leaves any counter or duration it is not given as null.
    @JsonProperty("assignedOrders")
    private Integer assignedOrders = 0;

    @JsonProperty("approvedOrders")
    private Integer approvedOrders = 0;

    @JsonProperty("rejectedOrders")
    private Integer rejectedOrders = 0;

    @JsonProperty("cancelledOrders")
    private Integer cancelledOrders = 0;

    // Each millis total sits beside a String field, and nothing in this class derives one from the
    // other, so callers must set both.
    @JsonProperty("totalLoginTimeMillis")
    private Long totalLoginTimeMillis = 0L;

    @JsonProperty("totalLoginTime")
    private String totalLoginTime;

    @JsonProperty("totalAvailableTimeMillis")
    private Long totalAvailableTimeMillis = 0L;

    @JsonProperty("totalAvailableTime")
    private String totalAvailableTime;

    @JsonProperty("productiveTimeMillis")
    private Long productiveTimeMillis = 0L;

    @JsonProperty("productiveTime")
    private String productiveTime;

    @JsonProperty("callTimeMillis")
    private Long callTimeMillis = 0L;

    @JsonProperty("callTime")
    private String callTime;

    @JsonProperty("idleTimeMillis")
    private Long idleTimeMillis = 0L;

    @JsonProperty("idleTime")
    private String idleTime;

    @JsonProperty("breakTimeMillis")
    private Long breakTimeMillis = 0L;

    @JsonProperty("breakTime")
    private String breakTime;

    // Both Float ratios default to 0F, and this class never computes them.
    @JsonProperty("assignedOrderByLoginHrs")
    private Float assignedOrderByLoginHrs = 0F;

    @JsonProperty("assignedOrderByAvailableHrs")
    private Float assignedOrderByAvailableHrs = 0F;

}

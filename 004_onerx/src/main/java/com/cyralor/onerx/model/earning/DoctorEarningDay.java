package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.List;

/**
 * One calendar day's earnings total, with the hour-wise buckets.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DoctorEarningDay {

    /** The earning date of this day. */
    @JsonProperty("earningDate")
    private String earningDate;

    /** Number of approved cases on this day. */
    @JsonProperty("approvedCount")
    private int approvedCount;

    /** Number of video cases on this day. */
    @JsonProperty("videoCount")
    private int videoCount;

    /** Total payout earned on this day. */
    @JsonProperty("payout")
    private BigDecimal payout;

    /** Hour-wise buckets for this day. */
    @JsonProperty("hours")
    private List<DoctorEarningHour> hours;
}

/*
 * Carries the result of a vendor payout rate change as a JSON-mapped data object, with per-month
 * figures in months plus summary counts and totals. Lombok supplies accessors, a builder and the
 * no-argument constructor that Jackson needs to deserialize it.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import java.math.BigDecimal;
import java.util.List;

/**
 * Impact of a vendor payout rate change. Each month holds the payout under the
 * OLD rate and the NEW rate.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class PayoutRateImpact {

    @JsonProperty("vendorId")
    String vendorId;

    @JsonProperty("effectiveFromMonth")
    String effectiveFromMonth;

    @JsonProperty("newDescription")
    String newDescription;

    @JsonProperty("months")
    List<PayoutRateImpactMonth> months;

    /**
     * The int counts read 0 when absent from the JSON, while the BigDecimal totals stay null.
     */
    @JsonProperty("totalDoctors")
    int totalDoctors;

    @JsonProperty("totalOldPayout")
    BigDecimal totalOldPayout;

    @JsonProperty("totalNewPayout")
    BigDecimal totalNewPayout;

    @JsonProperty("totalDifference")
    BigDecimal totalDifference;

    @JsonProperty("frozenDoctors")
    int frozenDoctors;

    /**
     * As a primitive, indicative reads false whenever the JSON omits it.
     */
    @JsonProperty("indicative")
    boolean indicative;
}

/*
 * Lombok-generated data holder that Jackson maps to and from JSON under the listed keys, pairing a
 * vendor's history of PayoutRateRow entries with month lists and status flags.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
/** Rate-card view for one vendor. */
public class PayoutRateCard {
    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("vendorName")
    private String vendorName;

    @JsonProperty("currentDescription")
    private String currentDescription;

    @JsonProperty("history")
    private List<PayoutRateRow> history;

    @JsonProperty("suggestedFromMonth")
    private String suggestedFromMonth;

    @JsonProperty("paidMonths")
    private List<String> paidMonths;

    /**
     * As a primitive, monthsAhead reads 0 when its JSON key is absent or the builder leaves it
     * unset; the booleans below default to false likewise.
     */
    @JsonProperty("monthsAhead")
    private int monthsAhead;

    @JsonProperty("earningWithoutRate")
    private boolean earningWithoutRate;

    @JsonProperty("active")
    private boolean active;
}

/*
 * Lombok data holder for one entry of PayoutRateCard's history list; Jackson reads and writes each
 * string field under the key named on it.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
/** One rate in a vendor's history. */
public class PayoutRateRow {
    @JsonProperty("effectiveFromMonth")
    private String effectiveFromMonth;

    @JsonProperty("rateSpec")
    private String rateSpec;

    @JsonProperty("description")
    private String description;

    @JsonProperty("note")
    private String note;
}

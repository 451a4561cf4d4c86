/*
 * Pairs a year-month key with a count of vendors paid, bound to JSON and built through Lombok.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

@lombok.Data
@lombok.Builder
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
public class MonthPaidState {

    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("vendorsPaid")
    private int vendorsPaid;
}

/*
 * Holds the result of an earning search: a year-month key, month and paid-month state, vendor and
 * earning rows, approved/rejected totals, payout sum, two flags and a list of vendor names.
 * Jackson writes each field under the name in its JsonProperty annotation, and Lombok generates
 * the builder, accessors and both constructors.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.List;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DoctorEarningSearchResponse {
    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("month")
    private MonthStatus month;

    @JsonProperty("monthsPaid")
    private List<MonthPaidState> monthsPaid;

    @JsonProperty("vendorRows")
    private List<VendorMonthRow> vendorRows;

    @JsonProperty("rows")
    private List<DoctorEarningRow> rows;

    /**
     * The totals are primitive ints, so an unset builder field or an absent JSON property leaves
     * them at 0 rather than null.
     */
    @JsonProperty("totalApproved")
    private int totalApproved;

    @JsonProperty("totalRejected")
    private int totalRejected;

    /**
     * BigDecimal keeps the payout exact; unlike the int totals it stays null when never set.
     */
    @JsonProperty("totalPayout")
    private BigDecimal totalPayout;

    @JsonProperty("notCounted")
    private boolean notCounted;

    @JsonProperty("storeOff")
    private boolean storeOff;

    @JsonProperty("idleVendors")
    private List<String> idleVendors;
}

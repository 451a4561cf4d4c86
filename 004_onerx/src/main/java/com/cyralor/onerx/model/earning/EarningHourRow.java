/*
 * Read-only hourly count row keyed by date, vendorId, doctorId and hour; only the builder or
 * all-args constructor set its fields.
 */
package com.cyralor.onerx.model.earning;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import java.time.LocalDate;

@Getter
@Builder
@AllArgsConstructor
public class EarningHourRow {
    private LocalDate date;
    private String vendorId;
    private String doctorId;
    private int hourOfDay;
    private int approvedCount;
    private int videoCount;

}

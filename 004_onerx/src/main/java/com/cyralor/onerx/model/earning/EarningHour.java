/*
 * Mutable Lombok value for one cell of DoctorMonthEarning's hourly breakdown.
 */
package com.cyralor.onerx.model.earning;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Approved/video counts at {@code (dayOfMonth, hourOfDay)}.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EarningHour {
    private int dayOfMonth;
    /**
     * No range is enforced here; any int is stored as given.
     */
    private int hourOfDay;
    private int approvedCount;
    private int videoCount;
}

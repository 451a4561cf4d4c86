package com.cyralor.onerx.model.earning;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.List;

/**
 * One doctor's earning for a month: approved, video and rejected counts,
 * the payout, and the per-hour breakdown.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DoctorMonthEarning {
    private String doctorId;
    private DoctorIdentity identity;
    private int approvedCount;
    private int videoCount;
    private int rejectedCount;
    /**
     * BigDecimal keeps the payout exact. Compare payouts with compareTo, because equals also
     * checks scale (2.0 is not equal to 2.00).
     */
    private BigDecimal payout;
    private List<EarningHour> hours;
}

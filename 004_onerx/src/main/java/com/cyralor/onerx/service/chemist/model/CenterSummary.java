/*
 * Summary row for one chemist centre: its contact details and status, its counts for today, this
 * week and this month, and its wallet balance.
 */
package com.cyralor.onerx.service.chemist.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class CenterSummary {
    private String chemistId;
    private String city;
    private Long monthCount;
    private String name;
    private String ownerPhone;
    private String status;
    private Long todayCount;
    private Long weekCount;
    private java.math.BigDecimal walletBalance;
}

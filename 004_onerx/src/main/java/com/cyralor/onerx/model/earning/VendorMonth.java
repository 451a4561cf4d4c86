/*
 * Lombok data holder for one vendor's month of earnings: identity, payment state, payout spec,
 * per-doctor earnings and status flags, built via builder or constructors.
 */
package com.cyralor.onerx.model.earning;

import com.cyralor.onerx.service.component.earning.payout.PayoutSpec;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VendorMonth {
    private String vendorId;
    private String vendorName;
    private String yearMonthKey;
    private boolean paid;
    private String paidBy;
    private PayoutSpec spec;
    private String countedThrough;
    /**
     * Per-doctor earnings; stays null when the builder or no-arg constructor leaves it unset.
     */
    private List<DoctorMonthEarning> doctors;
    private boolean unreadable;
    private boolean notCounted;
}

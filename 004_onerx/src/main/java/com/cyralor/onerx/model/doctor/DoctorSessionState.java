/*
 * Holds a doctor's session: status text, break end time and reason, and offers still pending.
 */
package com.cyralor.onerx.model.doctor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class DoctorSessionState {
    private Long breakEndTimeMillis;
    private String breakReason;
    /**
     * Stays null until set, which differs from an empty list.
     */
    private java.util.List<com.cyralor.onerx.model.doctor.PendingOrderOffer> pendingOffers;
    private String status;
}

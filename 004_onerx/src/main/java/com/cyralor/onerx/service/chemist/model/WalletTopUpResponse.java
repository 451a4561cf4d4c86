/*
 * Lombok data holder for a wallet top-up reply, bundling the Razorpay order and key ids with the
 * amount, currency string and chemist id.
 */
package com.cyralor.onerx.service.chemist.model;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class WalletTopUpResponse {
    /** Razorpay order id. */
    private String razorpayOrderId;
    /** Public Razorpay key id. */
    private String razorpayKeyId;
    private BigDecimal amount;
    private String currency;
    private String chemistId;
}

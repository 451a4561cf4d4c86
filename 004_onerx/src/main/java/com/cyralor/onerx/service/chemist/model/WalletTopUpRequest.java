/*
 * Request to top up a chemist's wallet, holding only the amount.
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
public class WalletTopUpRequest {
    private java.math.BigDecimal amount;
}

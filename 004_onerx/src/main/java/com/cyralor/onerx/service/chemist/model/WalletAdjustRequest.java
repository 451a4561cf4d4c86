/*
 * Request to adjust a chemist's wallet by an amount, with a type, a reference and a description
 * matching the fields of a wallet transaction.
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
public class WalletAdjustRequest {
    private java.math.BigDecimal amount;
    private String description;
    private String reference;
    private String type;
}

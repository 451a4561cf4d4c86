/*
 * Lombok data holder pairing a chemist id with a BigDecimal balance and a Long update time, built
 * or set field by field.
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
public class WalletDetails {
    private String chemistId;
    private BigDecimal balance;
    private Long updateTimeMillis;
}

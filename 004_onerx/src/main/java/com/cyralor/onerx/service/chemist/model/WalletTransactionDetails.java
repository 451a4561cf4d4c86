/*
 * View of one wallet transaction. ChemistWalletMapper fills it by copying same-named properties,
 * so its field names must keep matching those of ChemistWalletTransactionEntity.
 */
package com.cyralor.onerx.service.chemist.model;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One wallet movement as the chemist wallet listings return it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class WalletTransactionDetails {
    private Long id;
    private String chemistId;
    private String type;
    private BigDecimal amount;
    private BigDecimal balanceAfter;
    private String reference;
    private String description;
    private Long createTimeMillis;
}

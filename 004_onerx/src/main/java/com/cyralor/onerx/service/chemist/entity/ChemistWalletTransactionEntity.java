/*
 * JPA entity for the chemist_wallet_transaction table: one wallet movement with its type, amount,
 * resulting balance, reference and description. ChemistWalletMapper turns it into
 * WalletTransactionDetails for listings.
 */
package com.cyralor.onerx.service.chemist.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "chemist_wallet_transaction")
public class ChemistWalletTransactionEntity {
    private java.math.BigDecimal amount;
    /**
     * Stores the balance as it stood after this movement, so a listing can show running balances
     * without recomputing them.
     */
    private java.math.BigDecimal balanceAfter;
    private String chemistId;
    private String createBy;
    private Long createTimeMillis;
    private String description;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String reference;
    private String type;
}

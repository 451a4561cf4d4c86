/*
 * JPA entity for the chemist_pricing table: the price a chemist charges for a consultation type
 * and specialization, with an optional separate wallet charge. effectiveWalletCharge decides which
 * of the two amounts the wallet pays.
 */
package com.cyralor.onerx.service.chemist.entity;

import java.math.BigDecimal;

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
@Table(name = "chemist_pricing")
public class ChemistPricingEntity {
    private String chemistId;
    private Integer consultationTypeId;
    private String createBy;
    private Long createTimeMillis;
    /**
     * The database assigns the id on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private BigDecimal price;
    private Integer specializationId;
    private String updateBy;
    private Long updateTimeMillis;
    private BigDecimal walletCharge;

    /**
     * What one consultation at this price takes from the chemist's wallet: the configured wallet
     * charge, or the whole price when no charge is set; never null.
     */
    public static BigDecimal effectiveWalletCharge(final ChemistPricingEntity pricing) {
        // A missing pricing row charges nothing.
        if (pricing == null) {
            return BigDecimal.ZERO;
        }
        // A charge that is set wins even when it is zero. Charge 0 with price 100 gives 0, and
        // charge 40 with price 100 gives 40.
        if (pricing.getWalletCharge() != null) {
            return pricing.getWalletCharge();
        }
        // With no charge set, price 100 gives 100. With neither set, the result is zero.
        return pricing.getPrice() == null ? BigDecimal.ZERO : pricing.getPrice();
    }
}

/*
 * Carries one chemist pricing row together with the display names and code of its specialization
 * and consultation type. The static factory copies ids, price and wallet charge from the entity
 * and takes the names as arguments, since the entity supplies only ids. patientView then derives a
 * reduced copy of the result for patients.
 */
package com.cyralor.onerx.service.chemist.model;

import com.cyralor.onerx.service.chemist.entity.ChemistPricingEntity;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PricingDetails {

    private Long id;
    private String chemistId;
    private Integer specializationId;
    private String specializationName;
    private Integer consultationTypeId;
    private String consultationTypeCode;
    private String consultationTypeName;
    private BigDecimal price;
    private BigDecimal walletCharge;
    /**
     * Filled by ChemistPricingEntity.effectiveWalletCharge from the whole entity rather than read
     * from a single getter.
     */
    private BigDecimal effectiveWalletCharge;

    /**
     * The three name arguments are stored as given, so null arguments leave those fields null; e
     * must be non-null because its getters are called.
     */
    public static PricingDetails from(final ChemistPricingEntity e, final String specName, final String typeCode,
            final String typeName) {
        return PricingDetails.builder()
                .id(e.getId())
                .chemistId(e.getChemistId())
                .specializationId(e.getSpecializationId())
                .specializationName(specName)
                .consultationTypeId(e.getConsultationTypeId())
                .consultationTypeCode(typeCode)
                .consultationTypeName(typeName)
                .price(e.getPrice())
                .walletCharge(e.getWalletCharge())
                .effectiveWalletCharge(ChemistPricingEntity.effectiveWalletCharge(e))
                .build();
    }

    /** Patient view: omits walletCharge and effectiveWalletCharge. */
    public PricingDetails patientView() {
        // Builds a fresh object instead of changing this one, so the wallet fields stay null in
        // the copy while this instance keeps them.
        return PricingDetails.builder()
                .id(id)
                .chemistId(chemistId)
                .specializationId(specializationId)
                .specializationName(specializationName)
                .consultationTypeId(consultationTypeId)
                .consultationTypeCode(consultationTypeCode)
                .consultationTypeName(consultationTypeName)
                .price(price)
                .build();
    }
}

/*
 * Spring component that converts a stored wallet transaction into the WalletTransactionDetails
 * that wallet listings return.
 */
package com.cyralor.onerx.service.chemist.mapper;

import com.cyralor.onerx.service.chemist.entity.ChemistWalletTransactionEntity;
import com.cyralor.onerx.service.chemist.model.WalletTransactionDetails;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class ChemistWalletMapper {

    /**
     * Copies properties that match by name and type. createBy has no counterpart and is dropped. A
     * null entity yields an empty details object rather than null.
     */
    public WalletTransactionDetails toWalletTransactionDetails(final ChemistWalletTransactionEntity entity) {
        final WalletTransactionDetails details = new WalletTransactionDetails();
        if (entity != null) {
            BeanUtils.copyProperties(entity, details);
        }
        return details;
    }
}

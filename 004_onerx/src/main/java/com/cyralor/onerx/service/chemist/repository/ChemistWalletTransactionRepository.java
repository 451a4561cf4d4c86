/*
 * Spring Data repository for wallet transaction rows with Long ids, paged newest first per
 * chemist, queried by criteria, or probed for a reference and type pair.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistWalletTransactionEntity;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ChemistWalletTransactionRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistWalletTransactionRepository
        extends PagingAndSortingRepository<ChemistWalletTransactionEntity, Long>,
        JpaSpecificationExecutor<ChemistWalletTransactionEntity> {

    String BEAN_NAME = "chemistWalletTransactionRepository";

    /**
     * With size 20, page 1 returns the 21st through 40th newest rows of the chemist.
     */
    List<ChemistWalletTransactionEntity> findByChemistIdOrderByCreateTimeMillisDesc(
            String chemistId, Pageable pageable);

    /**
     * True only when one row holds both values; the same reference under another type does not
     * count.
     */
    boolean existsByReferenceAndType(String reference, String type);
}

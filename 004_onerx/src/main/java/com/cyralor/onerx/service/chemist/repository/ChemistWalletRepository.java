/*
 * Spring Data repository for chemist wallets with Integer ids, read by chemist id either plainly
 * or with the row locked for writing until the surrounding transaction ends.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistWalletEntity;

import java.util.Optional;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods join the caller's transaction, so the lock from findByChemistIdForUpdate holds until
 * that transaction commits; called outside one, the repository's own transaction ends on return
 * and the lock is released at once.
 */
@Repository(ChemistWalletRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistWalletRepository extends PagingAndSortingRepository<ChemistWalletEntity, Integer> {

    String BEAN_NAME = "chemistWalletRepository";

    /**
     * Plain read with no lock, so another transaction may change the balance after this returns.
     */
    Optional<ChemistWalletEntity> findByChemistId(String chemistId);

    /** Loads the wallet with a pessimistic write lock on its row. */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("SELECT w FROM ChemistWalletEntity w WHERE w.chemistId = :chemistId")
    Optional<ChemistWalletEntity> findByChemistIdForUpdate(@Param("chemistId") String chemistId);
}

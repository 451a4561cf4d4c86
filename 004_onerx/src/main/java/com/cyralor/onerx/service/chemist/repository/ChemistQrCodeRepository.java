/*
 * Spring Data repository for chemist QR codes with Integer ids. Every finder reads only rows whose
 * active flag is true, matched by current token, previous token or chemist.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistQrCodeEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ChemistQrCodeRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistQrCodeRepository extends PagingAndSortingRepository<ChemistQrCodeEntity, Integer> {

    String BEAN_NAME = "chemistQrCodeRepository";

    Optional<ChemistQrCodeEntity> findByTokenAndActiveTrue(String token);

    /** Active QR code whose previous token matches. */
    Optional<ChemistQrCodeEntity> findByPreviousTokenAndActiveTrue(String previousToken);

    /**
     * Returns just one active code even when a chemist has several; the name gives no sort, so
     * which one comes back is unspecified.
     */
    Optional<ChemistQrCodeEntity> findFirstByChemistIdAndActiveTrue(String chemistId);

    /**
     * Lists every active code of the chemist, empty when there are none.
     */
    List<ChemistQrCodeEntity> findByChemistIdAndActiveTrue(String chemistId);
}

/*
 * Spring Data repository for QR scan records with String ids, read as a recent feed across all
 * chemists, newest first, with Pageable limiting how many rows come back.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistQrScanEntity;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The constant below names the Spring bean, so other beans can reference this repository by that
 * name.
 */
@Repository(ChemistQrScanRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistQrScanRepository extends PagingAndSortingRepository<ChemistQrScanEntity, String> {

    String BEAN_NAME = "chemistQrScanRepository";

    /** Scans across all chemists at or after the given time, newest first. */
    List<ChemistQrScanEntity> findByScanTimeMillisGreaterThanEqualOrderByScanTimeMillisDesc(
            long fromTimeMillis, Pageable pageable);
}

/*
 * Spring Data repository for consultation rows with String ids, deriving each query from its
 * method name. JpaSpecificationExecutor adds ad hoc criteria queries. Each method joins the
 * caller's transaction or starts one, and rolls back on checked as well as unchecked exceptions.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistConsultationEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ChemistConsultationRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistConsultationRepository extends PagingAndSortingRepository<ChemistConsultationEntity, String>,
        JpaSpecificationExecutor<ChemistConsultationEntity> {

    String BEAN_NAME = "chemistConsultationRepository";

    /**
     * Pageable sets offset and size, while the method name fixes the newest-first order; page 0 of
     * size 10 returns the ten latest consultations.
     */
    List<ChemistConsultationEntity> findByChemistIdOrderByCreateTimeMillisDesc(String chemistId, Pageable pageable);

    /**
     * Between is inclusive at both ends, so a row created exactly at endTimeMillis is counted.
     */
    long countByChemistIdAndCreateTimeMillisBetween(String chemistId, long startTimeMillis, long endTimeMillis);

    long countByChemistId(String chemistId);

    /**
     * Empty when no row matches; two matching rows make Spring Data throw rather than pick one.
     */
    Optional<ChemistConsultationEntity> findByPrescriptionId(String prescriptionId);

    Optional<ChemistConsultationEntity> findByOrderId(String orderId);

    /**
     * Consultations of a chemist with the given status whose device is not yet delivered,
     * created at or after the cutoff, newest first.
     */
    List<ChemistConsultationEntity> findByChemistIdAndStatusAndDeviceDeliveredFalseAndCreateTimeMillisGreaterThanEqualOrderByCreateTimeMillisDesc(
            String chemistId, String status, long createTimeMillis);
}

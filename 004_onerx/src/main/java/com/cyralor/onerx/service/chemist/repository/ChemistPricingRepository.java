/*
 * Spring Data repository for chemist pricing rows with Long ids, listed per chemist or fetched for
 * one specialization and consultation type pair.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistPricingEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ChemistPricingRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistPricingRepository extends PagingAndSortingRepository<ChemistPricingEntity, Long> {

    String BEAN_NAME = "chemistPricingRepository";

    List<ChemistPricingEntity> findByChemistId(String chemistId);

    /**
     * All three ids must match; the result is empty when none does, and an exception is thrown if
     * two rows share the combination.
     */
    Optional<ChemistPricingEntity> findByChemistIdAndSpecializationIdAndConsultationTypeId(
            String chemistId, Integer specializationId, Integer consultationTypeId);
}

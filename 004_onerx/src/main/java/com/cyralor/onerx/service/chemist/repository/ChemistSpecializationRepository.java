/*
 * Spring Data repository for specialization rows with Integer ids, fetched by exact name or listed
 * by status string.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistSpecializationEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ChemistSpecializationRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistSpecializationRepository extends PagingAndSortingRepository<ChemistSpecializationEntity, Integer> {

    String BEAN_NAME = "chemistSpecializationRepository";

    /**
     * Exact match on name; empty when absent, and an exception if two rows share it.
     */
    Optional<ChemistSpecializationEntity> findByName(String name);

    List<ChemistSpecializationEntity> findByStatus(String status);
}

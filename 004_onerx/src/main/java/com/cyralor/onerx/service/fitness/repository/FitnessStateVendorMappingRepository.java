/*
 * Maps a chemist's states to vendors. It lists a chemist's mappings sorted by state, finds the
 * single mapping for one chemist and state, and gathers the distinct vendor ids used by active
 * mappings.
 */
package com.cyralor.onerx.service.fitness.repository;

import com.cyralor.onerx.service.fitness.entity.FitnessStateVendorMappingEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(FitnessStateVendorMappingRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface FitnessStateVendorMappingRepository
        extends PagingAndSortingRepository<FitnessStateVendorMappingEntity, Long> {
    String BEAN_NAME = "fitnessStateVendorMappingRepository";

    List<FitnessStateVendorMappingEntity> findByChemistIdOrderByStateAsc(String chemistId);

    /**
     * The Optional result assumes at most one mapping per chemist and state; Spring Data raises an
     * error if there are more.
     */
    Optional<FitnessStateVendorMappingEntity> findByChemistIdAndState(String chemistId, String state);

    /** Distinct vendor ids across all active mappings. */
    @Query("select distinct m.vendorId from FitnessStateVendorMappingEntity m where m.active = true")
    List<String> findDistinctActiveVendorIds();
}

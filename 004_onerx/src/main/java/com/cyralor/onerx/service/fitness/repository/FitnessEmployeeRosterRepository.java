/*
 * Keeps each chemist's employee roster. It looks up entries by chemist and mobile number,
 * optionally also requiring a given status, and it lists a chemist's roster sorted by name and
 * counts its entries.
 */
package com.cyralor.onerx.service.fitness.repository;

import com.cyralor.onerx.service.fitness.entity.FitnessEmployeeRosterEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(FitnessEmployeeRosterRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface FitnessEmployeeRosterRepository
        extends PagingAndSortingRepository<FitnessEmployeeRosterEntity, Long>,
                JpaSpecificationExecutor<FitnessEmployeeRosterEntity> {
    String BEAN_NAME = "fitnessEmployeeRosterRepository";

    /**
     * Status is also matched, so an entry with a different status comes back empty even when
     * chemist and mobile match. More than one match raises an error.
     */
    Optional<FitnessEmployeeRosterEntity> findByChemistIdAndMobileAndStatus(String chemistId, String mobile, String status);

    Optional<FitnessEmployeeRosterEntity> findByChemistIdAndMobile(String chemistId, String mobile);

    /**
     * Names sort in ascending order, which gives the roster a stable listing order.
     */
    List<FitnessEmployeeRosterEntity> findByChemistIdOrderByNameAsc(String chemistId);

    /**
     * Counts every roster entry for the chemist, whatever its status.
     */
    long countByChemistId(String chemistId);
}

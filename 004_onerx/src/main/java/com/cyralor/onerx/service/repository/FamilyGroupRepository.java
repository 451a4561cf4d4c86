/*
 * Spring Data repository for FamilyDetailEntity keyed by String, transactional with rollback on
 * any Exception. findByExternalFamilyId maps an external family id to at most one row.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.FamilyDetailEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(FamilyGroupRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface FamilyGroupRepository extends PagingAndSortingRepository<FamilyDetailEntity, String>, JpaSpecificationExecutor<FamilyDetailEntity> {

    /**
     * The bean is registered as familyDetailRepository, not under the interface's own name, so
     * lookups by name must use this string.
     */
    String BEAN_NAME = "familyDetailRepository";

    Optional<FamilyDetailEntity> findByExternalFamilyId(String externalFamilyId);

}

/*
 * Spring Data repository for chemist rows with String ids, found by vendor id, grouped under a
 * parent vendor id, or checked for an existing owner phone; JpaSpecificationExecutor adds criteria
 * queries.
 */
package com.cyralor.onerx.service.chemist.repository;

import com.cyralor.onerx.service.chemist.entity.ChemistEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(ChemistRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface ChemistRepository extends PagingAndSortingRepository<ChemistEntity, String>,
        JpaSpecificationExecutor<ChemistEntity> {

    String BEAN_NAME = "chemistRepository";

    Optional<ChemistEntity> findByVendorId(String vendorId);

    /**
     * Sorted by name ascending with no paging, so the whole group loads at once.
     */
    List<ChemistEntity> findByParentVendorIdOrderByNameAsc(String parentVendorId);

    long countByParentVendorId(String parentVendorId);

    /**
     * Answers presence only, without loading the matching chemist row.
     */
    boolean existsByOwnerPhone(String ownerPhone);
}

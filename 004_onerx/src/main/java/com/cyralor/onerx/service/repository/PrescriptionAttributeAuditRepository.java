/*
 * Spring Data repository over the audit trail of prescription attribute changes, ordered by its
 * Long id.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PrescriptionAttributeAuditEntity;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PrescriptionAttributeAuditRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface PrescriptionAttributeAuditRepository extends PagingAndSortingRepository<PrescriptionAttributeAuditEntity, Long> {
    String BEAN_NAME = "prescriptionAttributeAuditRepository";

    /**
     * Newest entry first, ordered by descending id.
     */
    List<PrescriptionAttributeAuditEntity> findAllByPrescriptionIdOrderByIdDesc(String prescriptionId);

    /**
     * Returns the most recent entry of one update type, or null when none exists, because the
     * return type is not Optional.
     */
    PrescriptionAttributeAuditEntity findFirstByPrescriptionIdAndUpdateTypeOrderByIdDesc(String prescriptionId, String updateType);
}

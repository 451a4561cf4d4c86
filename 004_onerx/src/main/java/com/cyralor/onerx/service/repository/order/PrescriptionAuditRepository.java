/*
 * Spring Data repository for prescription audit history rows. Its interface-level transaction
 * rolls back on checked exceptions as well as runtime ones.
 */
package com.cyralor.onerx.service.repository.order;

import com.cyralor.onerx.service.entity.PrescriptionAuditHistoryEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PrescriptionAuditRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface PrescriptionAuditRepository extends JpaRepository<PrescriptionAuditHistoryEntity, Long> {
    String BEAN_NAME = "prescriptionAuditRepository";
    /**
     * Derived query that returns every audit row for one prescription id, or an empty list when
     * there are none.
     */
    List<PrescriptionAuditHistoryEntity> findAllByPrescriptionId(String prescriptionId);
}

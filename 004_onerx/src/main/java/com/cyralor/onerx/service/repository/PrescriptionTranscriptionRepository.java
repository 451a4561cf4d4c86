/*
 * Spring Data repository for prescription transcriptions keyed by a String id, with lookups by
 * audit id and by prescription.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PrescriptionTranscriptionEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PrescriptionTranscriptionRepository.BEAN_NAME)
@Transactional(rollbackFor = { Exception.class })
public interface PrescriptionTranscriptionRepository extends PagingAndSortingRepository<PrescriptionTranscriptionEntity, String>, JpaSpecificationExecutor<PrescriptionTranscriptionEntity> {

  public static final String BEAN_NAME = "prescriptionTranscriptionRepository";

  // If more than one transcription has the audit id, Spring Data throws instead of choosing one.
  public Optional<PrescriptionTranscriptionEntity> findByAuditId(String auditId);

  // Returns the prescription's transcriptions oldest first, or an empty list when there are none.
  public List<PrescriptionTranscriptionEntity> findAllByPrescriptionIdOrderByCreateTimeMillisAsc(String prescriptionId);

}

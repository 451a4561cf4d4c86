/*
 * Spring Data repository for patient history rows with Integer ids, adding a lookup by patient id.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PatientHistoryEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PatientHistoryRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface PatientHistoryRepository
		extends PagingAndSortingRepository<PatientHistoryEntity, Integer>, JpaSpecificationExecutor<PatientHistoryEntity> {

	public final static String BEAN_NAME = "patientHistoryRepository";
	/**
	 * Optional expects at most one history row per patient; Spring Data throws when more than one
	 * row matches.
	 */
	Optional<PatientHistoryEntity> findByPatientId(String patientId);
}

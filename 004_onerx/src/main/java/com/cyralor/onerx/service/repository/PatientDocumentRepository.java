/*
 * Spring Data repository for patient documents, where rows sharing a document_group_id form one
 * logical upload. The derived finders return raw rows, while the two native queries collapse each
 * group into a single entity whose file_name lists every file in the group.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PatientDocumentEntity;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PatientDocumentRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface PatientDocumentRepository
		extends PagingAndSortingRepository<PatientDocumentEntity, String>,
		JpaSpecificationExecutor<PatientDocumentEntity> {
	public final static String BEAN_NAME = "patientDocumentRepository";

	/**
	 * Returns every row ungrouped, so a group of three files yields three entities.
	 */
	Iterable<PatientDocumentEntity> findAllByPatientId(String patientId);

	Optional<Iterable<PatientDocumentEntity>> findAllByDocumentGroupId(String documentGroupId);

	@Query(nativeQuery = true,
			countQuery = "select COUNT(DISTINCT pd.document_group_id) from patient_document pd where pd.patient_id = ?1",
			value = "select pd.id,pd.patient_id, pd.prescription_id, pd.appointment_id , pd.is_url , pd.document_type , pd.description , pd.create_time_millis , pd.document_group_id " +
					" , GROUP_CONCAT(pd.file_name separator '@_@') as file_name " +
					" from patient_document pd where pd.patient_id = ?1 group by pd.document_group_id ")
	Iterable<PatientDocumentEntity> fetchGroupedDocumentByPatientId(String patientId);

	/**
	 * Uses the same grouping as above, paged by the given OffsetBasedPageRequest; the countQuery
	 * supplies the page total in groups.
	 */
	@Query(nativeQuery = true,
			countQuery = "select COUNT(DISTINCT pd.document_group_id) from patient_document pd where pd.patient_id = ?1",
			value = "select pd.id,pd.patient_id, pd.prescription_id, pd.appointment_id , pd.is_url , pd.document_type , pd.description , pd.create_time_millis , pd.document_group_id " +
					" , GROUP_CONCAT(pd.file_name separator '@_@') as file_name " +
					" from patient_document pd where pd.patient_id = ?1 group by pd.document_group_id ")
	Page<PatientDocumentEntity> fetchPaginatedGroupedDocumentByPatientId(String patientId, OffsetBasedPageRequest pageRequest);
}

package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DiagnosisEntity;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;

import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * A repository interface for managing Diagnosis entity.
 * This interface is responsible for interacting with Data Source
 * and perform CRUD operations.
 * Custom operations can be added here.
 *
 */
@Repository(DiagnosisRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface DiagnosisRepository extends PagingAndSortingRepository<DiagnosisEntity, Integer>, JpaSpecificationExecutor<DiagnosisEntity>{
	
	/**
	 * Name of the bean
	 * This is used for dependency injection.
	 */
	public static final String BEAN_NAME = "diagnosisRepository";
	
	
	@Query(nativeQuery = true,value = "select ds.* from diagnosis ds where ds.diagnosis_name like ?1",
			countQuery = "select count(*) from diagnosis ds where ds.diagnosis_name like ?1")
	Page<DiagnosisEntity> findAllByDiagnosisNameStartsWith(String search,  OffsetBasedPageRequest offsetBasedPageRequest);
}

package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorAdviseReferenceEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * A repository interface for managing DoctorAdviseReference entity.
 * This interface is responsible for interacting with Data Source
 * and perform CRUD operations.
 * Custom operations can be added here.
 *
 */
@Repository(DoctorAdviseReferenceRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface DoctorAdviseReferenceRepository extends PagingAndSortingRepository<DoctorAdviseReferenceEntity, Integer>, JpaSpecificationExecutor<DoctorAdviseReferenceEntity>{
	
	/**
	 * Name of the bean
	 * This is used for dependency injection.
	 */
	public static final String BEAN_NAME = "doctorAdviseReferenceRepository";
	
	// The delete matches both id and doctorId, so a doctor only removes its own reference. A pair
	// that matches no row deletes nothing and raises no error.
	void deleteByIdAndDoctorId(int id,String doctorId);
	
}

/*
 * Spring Data repository for DoctorProcedureReferenceEntity rows keyed by Integer, with paging,
 * sorting and Specification support in transactions that roll back on any Exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorProcedureReferenceEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorProcedureReferenceRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorProcedureReferenceRepository extends PagingAndSortingRepository<DoctorProcedureReferenceEntity, Integer>, JpaSpecificationExecutor<DoctorProcedureReferenceEntity> {

    String BEAN_NAME = "doctorProcedureReferenceRepository";

    /**
     * Removes a procedure reference only when it belongs to the given doctor; otherwise nothing is
     * deleted and no error is raised.
     */
    void deleteByIdAndDoctorId(int id, String doctorId);

}

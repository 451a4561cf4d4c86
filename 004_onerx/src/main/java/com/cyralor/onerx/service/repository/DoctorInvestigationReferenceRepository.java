/*
 * Spring Data repository for DoctorInvestigationReferenceEntity rows keyed by Integer, with
 * paging, sorting and Specification queries inside transactions that roll back on any Exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorInvestigationReferenceEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorInvestigationReferenceRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorInvestigationReferenceRepository extends PagingAndSortingRepository<DoctorInvestigationReferenceEntity, Integer>, JpaSpecificationExecutor<DoctorInvestigationReferenceEntity> {
    String BEAN_NAME = "doctorInvestigationReferenceRepository";

    /**
     * As a derived delete, this loads the matching entities and removes each one. An id owned by
     * another doctor therefore deletes nothing and raises no error.
     */
    void deleteByIdAndDoctorId(int id, String doctorId);

}

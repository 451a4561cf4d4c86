/*
 * Spring Data repository for DoctorDiagnosisReferenceEntity rows keyed by an Integer id, with
 * paging, sorting and Specification queries. The one custom method removes a row only when both
 * its id and its doctorId match.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorDiagnosisReferenceEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository(DoctorDiagnosisReferenceRepository.BEAN_NAME)
public interface DoctorDiagnosisReferenceRepository
        extends PagingAndSortingRepository<DoctorDiagnosisReferenceEntity, Integer>,
        JpaSpecificationExecutor<DoctorDiagnosisReferenceEntity> {

    String BEAN_NAME = "doctorDiagnosisReferenceRepository";

    void deleteByIdAndDoctorId(int id, String doctorId);

}

/*
 * Spring Data repository for DoctorMedicineReferenceEntity rows keyed by Integer, transactional
 * with rollback on any Exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorMedicineReferenceEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorMedicineReferenceRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorMedicineReferenceRepository extends PagingAndSortingRepository<DoctorMedicineReferenceEntity, Integer>, JpaSpecificationExecutor<DoctorMedicineReferenceEntity> {
    String BEAN_NAME = "doctorMedicineReferenceRepository";

    /**
     * Deletes only when the id and the doctorId both match, so one doctor cannot remove another
     * doctor's medicine reference; no match is a silent no-op.
     */
    void deleteByIdAndDoctorId(int id, String doctorId);

}

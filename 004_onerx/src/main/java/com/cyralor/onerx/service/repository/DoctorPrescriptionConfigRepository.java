/*
 * Spring Data repository for per-doctor DoctorPrescriptionConfigEntity rows keyed by Integer.
 * findByDoctorId returns an empty Optional when the doctor has no config, and fails if more than
 * one row matches.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorPrescriptionConfigEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository(DoctorPrescriptionConfigRepository.BEAN_NAME)
public interface DoctorPrescriptionConfigRepository extends PagingAndSortingRepository<DoctorPrescriptionConfigEntity, Integer>, JpaSpecificationExecutor<DoctorPrescriptionConfigEntity> {
    String BEAN_NAME = "doctorPrescriptionConfigRepository";

    Optional<DoctorPrescriptionConfigEntity> findByDoctorId(String doctorId);


}

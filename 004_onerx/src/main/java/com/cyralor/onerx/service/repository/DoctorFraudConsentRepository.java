/*
 * Spring Data repository for DoctorFraudConsentEntity rows keyed by Long, run in transactions that
 * roll back on any Exception. findByDoctorId returns an empty Optional when no row matches, and
 * Spring Data throws if more than one row shares that doctorId.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorFraudConsentEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorFraudConsentRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorFraudConsentRepository
        extends PagingAndSortingRepository<DoctorFraudConsentEntity, Long>,
        JpaSpecificationExecutor<DoctorFraudConsentEntity> {

    String BEAN_NAME = "doctorFraudConsentRepository";

    Optional<DoctorFraudConsentEntity> findByDoctorId(String doctorId);
}

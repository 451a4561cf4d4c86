/*
 * Spring Data repository for DoctorFraudCaptureEntity rows keyed by Long. Every method runs in a
 * transaction that rolls back on any Exception, checked ones included. Its custom finder returns
 * all captures of one prescription, oldest capture time first.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorFraudCaptureEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorFraudCaptureRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorFraudCaptureRepository
        extends PagingAndSortingRepository<DoctorFraudCaptureEntity, Long>,
        JpaSpecificationExecutor<DoctorFraudCaptureEntity> {

    String BEAN_NAME = "doctorFraudCaptureRepository";

    List<DoctorFraudCaptureEntity> findByPrescriptionIdOrderByCaptureTimeMillisAsc(String prescriptionId);
}

/*
 * Spring Data repository for patient diagnosis reports with String ids, looked up within a vendor
 * either by report id or by phone key.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PatientDiagnosisReportEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PatientDiagnosisReportRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface PatientDiagnosisReportRepository
        extends PagingAndSortingRepository<PatientDiagnosisReportEntity, String>,
        JpaSpecificationExecutor<PatientDiagnosisReportEntity> {
    public static final String BEAN_NAME = "patientDiagnosisReportRepository";

    /**
     * Returns a single result as Optional; Spring Data throws when more than one row matches the
     * pair.
     */
    Optional<PatientDiagnosisReportEntity> findByVendorIdAndReportId(String vendorId, String reportId);

    /**
     * Newest first by creationTimeMillis; the list is empty when the vendor has no report for that
     * phone key.
     */
    List<PatientDiagnosisReportEntity> findByVendorIdAndPhoneKeyOrderByCreationTimeMillisDesc(String vendorId, String phoneKey);
}

/*
 * Builds diagnosis report details from a patient diagnosis report entity field by field, and
 * returns null for a null entity.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.diagnosis.DiagnosisReportDetails;
import com.cyralor.onerx.service.entity.PatientDiagnosisReportEntity;

import org.springframework.stereotype.Component;

@Component(DiagnosisReportMapper.BEAN_NAME)
public class DiagnosisReportMapper {

    public static final String BEAN_NAME = "diagnosisReportMapper";

    public DiagnosisReportDetails toDiagnosisReportDetails(final PatientDiagnosisReportEntity entity) {
        if (entity == null) {
            return null;
        }
        // Only id, vendor id, report id, name, phone, report URL and creation time are passed to
        // the builder.
        return DiagnosisReportDetails.builder().id(entity.getId()).vendorId(entity.getVendorId())
                .reportId(entity.getReportId()).name(entity.getName()).phone(entity.getPhone())
                .reportUrl(entity.getReportUrl()).creationTimeMillis(entity.getCreationTimeMillis())
                .build();
    }
}

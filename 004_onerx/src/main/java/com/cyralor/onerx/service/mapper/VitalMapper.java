/*
 * Converts patient vitals between entity and detail model. It can create a new entity, update an
 * existing one in place, or read one back.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.patient.vital.PatientVitalDetails;
import com.cyralor.onerx.service.entity.PatientVitalsEntity;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(VitalMapper.BEAN_NAME)
public class VitalMapper {

    public static final String BEAN_NAME = "vitalMapper";

    public PatientVitalDetails toVitalDetails(final PatientVitalsEntity vital) {
        PatientVitalDetails details = new PatientVitalDetails();
        // A null entity yields an empty detail object rather than null.
        if(null != vital) {
            BeanUtils.copyProperties(vital, details);
        }
        return details;
    }

    public PatientVitalsEntity toVitalEntity(final PatientVitalDetails details) {
        PatientVitalsEntity patientVitalsEntity = new PatientVitalsEntity();
        // The detail's id is not copied, so the new entity starts without one.
        BeanUtils.copyProperties(details, patientVitalsEntity, "id");
        return patientVitalsEntity;
    }

    public void updateVitalEntity(final PatientVitalDetails details, final PatientVitalsEntity entity) {
        // An update cannot change the record's id, patient, prescription link or creation time.
        // Every other matching property is overwritten, including with nulls from the details.
        BeanUtils.copyProperties(details, entity, "id", "patientId", "prescriptionMaster", "createdTimeMillis");
    }

}

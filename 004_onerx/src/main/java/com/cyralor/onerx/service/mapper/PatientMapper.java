/*
 * Converts between patient entities and the patient detail and create-request models. It maps the
 * external patient id to the entity's remote patient id and builds a display name from the name
 * parts.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.patient.CreatePatientRequest;
import com.cyralor.onerx.model.patient.PatientDetails;
import com.cyralor.onerx.service.entity.PatientEntity;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(PatientMapper.BEAN_NAME)
public class PatientMapper {

    public static final String BEAN_NAME = "patientMapper";

    public PatientDetails toPatientDetails(final PatientEntity patientEntity) {
        PatientDetails patientDetails = new PatientDetails();
        BeanUtils.copyProperties(patientEntity, patientDetails);
        patientDetails.setExternalPatientId(patientEntity.getRemotePatientId());
        patientDetails.setDob(patientEntity.getDobMillis());
        // Missing name parts become empty strings and the joined text is trimmed to null. First
        // name "Ana" with no last name gives "Ana", and both missing gives " ", which becomes
        // null.
        patientDetails.setFullName(StringUtils.trimToNull(StringUtils.defaultString(patientEntity.getFirstName()) + " "
                + StringUtils.defaultString(patientEntity.getLastName())));
        return patientDetails;
    }

    public PatientEntity toPatientEntity(CreatePatientRequest createPatientRequest) {
        PatientEntity patientEntity = new PatientEntity();
        BeanUtils.copyProperties(createPatientRequest, patientEntity);
        // Set after the bulk copy because the request and the entity name this id differently, so
        // copyProperties does not carry it.
        patientEntity.setRemotePatientId(createPatientRequest.getExternalPatientId());
        return patientEntity;
    }

}

/*
 * Copies preventive care data between the detail model and its entity in both directions. It
 * matches by property name and type only, with nothing excluded or renamed.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.patient.PreventiveCareDetails;
import com.cyralor.onerx.service.entity.PatientPreventiveCareEntity;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/**
 * The literal bean name equals BEAN_NAME, so lookups by that constant resolve to this bean.
 */
@Component("preventiveCareMapper")
public class PreventiveCareMapper {

    public static final String BEAN_NAME = "preventiveCareMapper";

    public PatientPreventiveCareEntity toEntity(final PreventiveCareDetails preventiveCareDetails) {
        PatientPreventiveCareEntity patientPreventiveCareEntity = new PatientPreventiveCareEntity();
        BeanUtils.copyProperties(preventiveCareDetails, patientPreventiveCareEntity);
        return patientPreventiveCareEntity;
    }

    public PreventiveCareDetails toDetails(final PatientPreventiveCareEntity entity) {
        PreventiveCareDetails preventiveCareDetails = new PreventiveCareDetails();
        BeanUtils.copyProperties(entity, preventiveCareDetails);
        return preventiveCareDetails;
    }

}

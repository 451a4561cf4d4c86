package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.doctor.CreateDoctorRequest;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.doctor.DoctorPrescriptionConfigDetails;
import com.cyralor.onerx.service.entity.DoctorEntity;
import com.cyralor.onerx.service.entity.DoctorPrescriptionConfigEntity;
import com.cyralor.onerx.service.util.LanguageNormalizer;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(DoctorMapper.BEAN_NAME)
public class DoctorMapper {
    public static final String BEAN_NAME = "doctorMapper";

    public DoctorEntity toDoctorEntity(final CreateDoctorRequest createRequest) {
        final DoctorEntity entity = new DoctorEntity();
        BeanUtils.copyProperties(createRequest, entity);
        // The new config points back at this doctor, so entity and config refer to each other.
        entity.setPrescriptionConfig(new DoctorPrescriptionConfigEntity());
        entity.getPrescriptionConfig().setDoctor(entity);
        // On creation a blank date leaves the millis unset.
        if(StringUtils.isNotBlank(createRequest.getJoiningDate())) {
            entity.setJoiningDateMillis(DateTimeUtility.milliSecsFromDateString(createRequest.getJoiningDate(), "dd-MMM-yyyy"));
        }

        if(StringUtils.isNotBlank(createRequest.getLastWorkingDay())) {
            entity.setLastWorkingDayMillis(DateTimeUtility.milliSecsFromDateString(createRequest.getLastWorkingDay(), "dd-MMM-yyyy"));
        }
        return entity;
    }

    public void updateDoctorEntity(final CreateDoctorRequest updateRequest, final DoctorEntity entity) {
        // The excluded names stop the request from overwriting the stored id, remote doctor id,
        // creator, creation time and prescription config.
        BeanUtils.copyProperties(updateRequest, entity, "id", "remoteDoctorId", "createBy", "createdTimeMillis", "prescriptionConfig");

        if(StringUtils.isNotBlank(updateRequest.getJoiningDate())) {
            entity.setJoiningDateMillis(DateTimeUtility.milliSecsFromDateString(updateRequest.getJoiningDate(), "dd-MMM-yyyy"));
        } else {
            entity.setJoiningDateMillis(null);
        }

        if(StringUtils.isNotBlank(updateRequest.getLastWorkingDay())) {
            entity.setLastWorkingDayMillis(DateTimeUtility.milliSecsFromDateString(updateRequest.getLastWorkingDay(), "dd-MMM-yyyy"));
        } else {
            entity.setLastWorkingDayMillis(null);
        }
    }

    public DoctorPrescriptionConfigDetails toPrescriptionConfigDetails(final DoctorPrescriptionConfigEntity entity) {
        final DoctorPrescriptionConfigDetails details = new DoctorPrescriptionConfigDetails();
        BeanUtils.copyProperties(entity, details);
        return details;
    }

    public DoctorDetails toDoctorDetails(final DoctorEntity entity) {
        final DoctorDetails details = new DoctorDetails();
        BeanUtils.copyProperties(entity, details);
        details.setDoctorId(entity.getId());
        // Missing names become empty strings before joining, and trimToNull removes the extra
        // space: a first name alone gives just that name, and no names give null rather than a
        // single space.
        details.setFullName(StringUtils.trimToNull(StringUtils.defaultString(entity.getFirstName()) + " "
                + StringUtils.defaultString(entity.getLastName())));
        // The language codes are wrapped in a new ArrayList, so the details hold their own list.
        details.setSupportedLanguages(new ArrayList<>(LanguageNormalizer.codesOf(entity.getSupportedLanguageCodes())));
        details.setExperienceYears(OneRxUtil.yearsSince(entity.getExperienceSinceYear()));
        details.setProfilePicUrl(entity.getProfilePic());

        // The nested config is mapped only when the entity has one; otherwise this method does not
        // set it.
        if (null != entity.getPrescriptionConfig()) {
            details.setPrescriptionConfig(toPrescriptionConfigDetails(entity.getPrescriptionConfig()));
        }
        return details;
    }
}

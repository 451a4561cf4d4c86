/*
 * Spring Data repository for doctor-language rows keyed by a composite id, with a derived lookup
 * by onboarded doctor.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorLanguageEntity;
import com.cyralor.onerx.service.entity.DoctorLanguageId;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Checked exceptions also roll back, not only runtime ones.
 */
@Repository(DoctorLanguageRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorLanguageRepository extends CrudRepository<DoctorLanguageEntity, DoctorLanguageId> {

    String BEAN_NAME = "doctorLanguageRepository";

    /**
     * Yields an empty list, not null, when nothing matches.
     */
    List<DoctorLanguageEntity> findAllByOnboardDoctorId(String onboardDoctorId);

}

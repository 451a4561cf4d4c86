package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorSymptomReferenceEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorSymptomsReferenceRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorSymptomsReferenceRepository extends PagingAndSortingRepository<DoctorSymptomReferenceEntity, Integer>, JpaSpecificationExecutor<DoctorSymptomReferenceEntity> {
 /**
  * Spring Data repository for DoctorSymptomReferenceEntity rows keyed by Integer, transactional
  * with rollback on any Exception.
  */
 String BEAN_NAME = "doctorSymptomsReferenceRepository";

 /**
  * The delete matches on id and owning doctorId together; a mismatched pair removes nothing.
  */
 void deleteByIdAndDoctorId(int id, String doctorId);

}

/*
 * Spring Data repository for a patient's preventive-care entries, tied to appointments or
 * prescriptions and flagged active or inactive. Reads use derived finders plus one native query,
 * and deletion is a native statement scoped to the patient.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PatientPreventiveCareEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(PatientPreventiveCareRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface PatientPreventiveCareRepository
		extends PagingAndSortingRepository<PatientPreventiveCareEntity, Integer>,
		JpaSpecificationExecutor<PatientPreventiveCareEntity> {

	public final static String BEAN_NAME = "patientPreventiveCareRepository";

	Iterable<PatientPreventiveCareEntity> findAllByPatientIdAndPreventiveCareId(String patientId, int preventiveCareId);

	/**
	 * isActive filters exactly, so passing false lists only the inactive entries.
	 */
	Iterable<PatientPreventiveCareEntity> findAllByPatientIdAndIsActive(String patientId, boolean isActive);

	Iterable<PatientPreventiveCareEntity> findAllByAppointmentIdAndPatientIdAndIsActive(String appointmentId,
			String patientId, boolean isActive);



	/**
	 * Returns every entry of the patient linked to the prescription; the countQuery is used only
	 * for paged returns, so it plays no part here.
	 */
	@Query(nativeQuery = true,
			countQuery = "Select count(*) from patient_preventive_care ppc where patient_id = ?1 and prescription_id= ?2",
			value = "Select ppc.* from patient_preventive_care ppc where patient_id = ?1 and prescription_id= ?2")
	Iterable<PatientPreventiveCareEntity> findAllPreventiveCareByPatientIdAndPrescriptionId(String patientId, String prescriptionId);

	Iterable<PatientPreventiveCareEntity> findAllPreventiveCareByPatientIdAndAppointmentId(String patientId, String appointmentId);

	/**
	 * Deletes only when the id belongs to the given patient, so a mismatched pair removes nothing
	 * and raises no error.
	 */
	@Modifying
	@Query(nativeQuery = true,
			 value = "delete from patient_preventive_care where id = ?1 and patient_id = ?2")
	void deleteByPreventiveId(Integer id, String patientId);
}

/*
 * Spring Data repository for patient vitals keyed by String. Native queries return a patient's
 * newest readings up to a limit, optionally within one appointment, and derived queries find
 * readings by appointment. Each call runs in a transaction rolled back on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PatientVitalsEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VitalsRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VitalsRepository
		extends PagingAndSortingRepository<PatientVitalsEntity, String>, JpaSpecificationExecutor<PatientVitalsEntity> {

	public static final String BEAN_NAME = "vitalsRepository";

	/**
	 * Newest first by create_time_millis, capped by ?2, so a limit of 5 returns the five latest
	 * readings; countQuery applies only to paged calls.
	 */
	@Query(nativeQuery = true, value = "select pv.* from patient_vitals pv where pv.patient_id = ?1 order by pv.create_time_millis desc limit ?2", countQuery = "select count(*) from patient_vitals pv where pv.patient_id = ?1")
	public Iterable<PatientVitalsEntity> fetchVitalsByPatientId(final String patientId, final Integer limit);

	/**
	 * Same as above but restricted to one appointment, with the limit as the third argument.
	 */
	@Query(nativeQuery = true, value = "select pv.* from patient_vitals pv where pv.patient_id = ?1 and pv.appointment_id=?2 order by pv.create_time_millis desc limit ?3", countQuery = "select count(*) from patient_vitals pv where pv.patient_id = ?1 and pv.appointment_id=?2")
	public Iterable<PatientVitalsEntity> fetchVitalsByPatientIdAndAppointmentId(final String patientId,
			final String appointmentId, final Integer limit);

	/**
	 * Plain single result, so several vitals rows for one appointment make Spring Data throw; the
	 * findFirst1 forms below return one row instead.
	 */
	public Optional<PatientVitalsEntity> findByAppointmentId(final String appointmentId);

	/**
	 * Takes the first matching row with no ordering, so the database decides which one comes back.
	 */
	public Optional<PatientVitalsEntity> findFirst1ByAppointmentId(final String appointmentId);
	
	/**
	 * Returns the latest reading for the appointment, highest createdTimeMillis first.
	 */
	public Optional<PatientVitalsEntity> findFirst1ByAppointmentIdOrderByCreatedTimeMillisDesc(final String appointmentId);
}

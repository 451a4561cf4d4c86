/*
 * Reads per-doctor schedule override rows keyed by a Long id, with each query derived by Spring
 * Data from its method name: by doctor alone, by doctor and one date, by doctor over a date range,
 * or by several doctors on one date.
 */
package com.cyralor.onerx.service.repository.schedule;

import com.cyralor.onerx.service.entity.schedule.DoctorScheduleOverrideEntity;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorScheduleOverrideRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorScheduleOverrideRepository
		extends PagingAndSortingRepository<DoctorScheduleOverrideEntity, Long>, JpaSpecificationExecutor<DoctorScheduleOverrideEntity> {
	String BEAN_NAME = "doctorScheduleOverrideRepository";

	List<DoctorScheduleOverrideEntity> findAllByDoctorIdAndOverrideDate(String doctorId, LocalDate overrideDate);

	/**
	 * Between maps to an inclusive range, so rows dated exactly on startDate or endDate are
	 * returned.
	 */
	List<DoctorScheduleOverrideEntity> findAllByDoctorIdAndOverrideDateBetween(String doctorId, LocalDate startDate, LocalDate endDate);

	List<DoctorScheduleOverrideEntity> findAllByDoctorId(String doctorId);

	/**
	 * Batch form of the single-date lookup, which fetches overrides for many doctors in one query
	 * instead of one query per doctor.
	 */
	List<DoctorScheduleOverrideEntity> findAllByDoctorIdInAndOverrideDate(Collection<String> doctorIds, LocalDate overrideDate);
}

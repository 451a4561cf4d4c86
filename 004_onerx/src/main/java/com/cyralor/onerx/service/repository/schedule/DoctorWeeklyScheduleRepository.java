/*
 * Reads weekly schedule rows keyed by a Long id, either for one doctor or for a set of doctors in
 * one query; Spring Data derives both queries from the method names, and each call runs in a
 * transaction that rolls back on any Exception.
 */
package com.cyralor.onerx.service.repository.schedule;

import com.cyralor.onerx.service.entity.schedule.DoctorWeeklyScheduleEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorWeeklyScheduleRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorWeeklyScheduleRepository
		extends PagingAndSortingRepository<DoctorWeeklyScheduleEntity, Long>, JpaSpecificationExecutor<DoctorWeeklyScheduleEntity> {
	String BEAN_NAME = "doctorWeeklyScheduleRepository";

	List<DoctorWeeklyScheduleEntity> findAllByDoctorId(String doctorId);

	/**
	 * Rows for all the given doctors come back in one flat list that is not grouped by doctor.
	 */
	List<DoctorWeeklyScheduleEntity> findAllByDoctorIdIn(Collection<String> doctorIds);
}

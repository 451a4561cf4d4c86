package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.DoctorActiveStatusEntity;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Repository interface for managing doctor activity status records.
 * Extends JPA repository functionality with custom queries for querying
 * active doctors based on various criteria.
 */

@Repository(DoctorActivityRepository.BEAN_NAME)

@Transactional(rollbackFor = {Exception.class})
public interface DoctorActivityRepository extends PagingAndSortingRepository<DoctorActiveStatusEntity, String>, JpaSpecificationExecutor<DoctorActiveStatusEntity>{

    /**
     * Bean name for Spring dependency injection
     */
    String BEAN_NAME = "doctorActivityRepository";

    /**
     * Gets the count of all active doctors in a vendor excluding the current doctor.
     * @param doctorId The current doctor's ID to exclude
     * @param vendorId The vendor ID
     * @return Count of other active doctors
     */
    @Query(nativeQuery = true, value="select count(*) as rownum from doctor_active_status where vendor_id = ?2 and doctor_id <> ?1 and action = 'A' ")
    int getAllActiveDoctorsCountExcludeCurrentDoctor(String doctorId,String vendorId);


    /**
     * Gets the IDs of all active doctors (action 'A') of a vendor.
     * @param vendorId The vendor ID
     * @return Set of doctor IDs
     */
    @Query(nativeQuery = true, value = "select doctor_id from doctor_active_status where vendor_id = ?1 and action = 'A' ")
    Set<String> getActiveDoctorIdsByVendorId(String vendorId);

}

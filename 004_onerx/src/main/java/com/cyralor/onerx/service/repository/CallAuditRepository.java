package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.CallAuditEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Repository responsible for managing Call Audit data in the OneRx platform.
 * <p>
 * This repository handles CRUD operations for call audit records
 * and provides lookups for finding call records based on various identifiers.
 * </p>
 * <p>
 * The repository supports retrieval of call records by prescription ID,
 * vendor ID and call UUID.
 * </p>
 */
@Repository(CallAuditRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface CallAuditRepository extends PagingAndSortingRepository<CallAuditEntity, String>, JpaSpecificationExecutor<CallAuditEntity>{

	/**
	 * Constant for the Spring bean name of this repository.
	 * Used for dependency injection.
	 */
	public static final String BEAN_NAME = "callAuditRepository";

	/**
	 * Find all call audit records for a prescription ID, ordered by init time.
	 *
	 * @param prescriptionId The prescription ID
	 * @return List of call audit records
	 */
	List<CallAuditEntity> findAllByPrescriptionIdOrderByInitTimeMillisAsc(String prescriptionId);

	/**
	 * Find the most recent call audit record for a prescription ID.
	 *
	 * @param prescriptionId The prescription ID
	 * @return Optional containing the most recent call audit record
	 */
	Optional<CallAuditEntity> findFirstByPrescriptionIdOrderByUpdateTimeMillisDesc(String prescriptionId);

	/**
	 * Get the ID of the most recent call for a prescription ID.
	 *
	 * @param prescriptionId The prescription ID to search for
	 * @return The call audit ID, or null if no calls found
	 */
	@Query(nativeQuery = true, value = "select id from call_audit where prescription_id = ?1 order by update_time_millis desc limit 1 offset 0")
    String getLatestCallerIdbyPrescriptionId(String prescriptionId);

	/**
	 * Get the caller ID (phone number) used for the most recent call.
	 *
	 * @param prescriptionId The prescription ID to search for
	 * @return The caller phone number, or null if not found
	 */
	@Query(nativeQuery = true, value = "select caller_id from call_audit where prescription_id = ?1 and caller_id is not null order by update_time_millis desc limit 1")
	String getLatestDialledFromByPrescriptionId(String prescriptionId);

	/**
	 * Find all call audit records for a prescription ID and vendor, ordered by init time.
	 *
	 * @param prescriptionId The prescription ID
	 * @param vendorId The vendor ID
	 * @return List of call audit records
	 */
	List<CallAuditEntity> findAllByPrescriptionIdAndVendorIdOrderByInitTimeMillisAsc(String prescriptionId, String vendorId);

	/**
	 * Find a call audit record by call UUID.
	 *
	 * @param callUuid The call UUID
	 * @return Optional containing the call audit record
	 */
    Optional<CallAuditEntity> findByCallUuid(String callUuid);

	/**
	 * Get the end timestamp of the most recent completed call.
	 * Returns the end time in milliseconds.
	 *
	 * @param vendorId The vendor ID
	 * @param prescriptionId The prescription ID
	 * @return End timestamp in milliseconds
	 */
	@Query(nativeQuery = true, value = "select FLOOR(UNIX_TIMESTAMP(call_end_time) * 1000) as  call_end_time from call_audit where vendor_id = ?1 and prescription_id= ?2 and lower(status) ='completed' order by update_time_millis desc limit 1;")
	Long getCallAuditEndTime(String vendorId,String prescriptionId);
}

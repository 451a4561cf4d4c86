/*
 * Spring Data repository over the notifications table, using native SQL for status changes, counts
 * and lookups by prescription, vendor or user. Clearing sets status to CLEARED and stamps
 * update_time_millis rather than deleting rows; only the age-based purge removes them.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.NotificationEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(NotificationRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface NotificationRepository
		extends PagingAndSortingRepository<NotificationEntity, Long>,
		JpaSpecificationExecutor<NotificationEntity> {
	public final static String BEAN_NAME = "notificationRepository";

	@Modifying
	@Query(nativeQuery = true, value = "update notifications set status = 'CLEARED', update_time_millis = ?3 where prescription_id = ?1 and vendor_id = ?2")
	void clearNotificationsByPrescriptionId(String rxId, final String vendorId, final long updateTimeMillis);

	/**
	 * Returns one comma-joined string, or null when no row matches; DISTINCT compares whole column
	 * values, so the lists a,b and b,c are joined with b appearing twice.
	 */
	@Query(nativeQuery = true, value = "select GROUP_CONCAT(DISTINCT notified_user_ids) as notified_user_ids from notifications where vendor_id = ?2 and prescription_id = ?1 and notified_user_ids is not null")
	String getNotifiedUserIdsByPrescriptionId(String rxId, final String vendorId);

	@Query(nativeQuery = true, value = "select count(*) from notifications where user_id = ?1 and status ='NEW'")
	int getAllNewNotificationsCountByUserId(String userId);

	/**
	 * Clears every notification of the user whatever its current status, so rows already CLEARED
	 * get a new timestamp too.
	 */
	@Modifying
	@Query(nativeQuery = true, value = "update notifications set status = 'CLEARED', update_time_millis = ?2 where user_id = ?1")
	void clearAllByUserId(String userId, final long currentTimeMillis);

	@Modifying
	@Query(nativeQuery = true, value = "update notifications set status = 'CLEARED', update_time_millis = ?3 where prescription_id = ?1 and user_id = ?2")
	void clearNotificationsByRxIdAndUserId(String rxId, String userId, final long updateTimeMillis);

	@Query(nativeQuery = true, value = "select * from notifications where vendor_id = ?2 and prescription_id = ?1 and status ='NEW'")
	List<NotificationEntity> getAllNewNotificationByPrescriptionIdAndVendorId(String rxId, final String vendorId);

	// Purges notifications of any status (NEW or CLEARED) created before the
	// cutoff.
	@Modifying
	@Query(nativeQuery = true, value = "delete from notifications where create_time_millis < ?1")
	void deleteNotificationsOlderThan(long cutoffMillis);

	/**
	 * The cutoff is inclusive, and FIND_IN_SET matches the user id only as a whole element of the
	 * comma list, so user 12 does not match a list holding 123; results come oldest first.
	 */
	@Query(nativeQuery = true, value = "select * from notifications where status = 'NEW' " +
			"and create_time_millis >= ?1 " +
			"and FIND_IN_SET(?2, notified_user_ids) " +
			"order by create_time_millis asc")
	List<NotificationEntity> findOutstandingNotificationsForDoctor(long cutoffTimeMillis, String userId);
}

/*
 * Spring Data repository for video call audit rows keyed by String, looked up by room name or
 * pharmacy order id, each call run in a transaction rolled back on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.VideoCallAuditEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VideoCallAuditRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VideoCallAuditRepository
		extends PagingAndSortingRepository<VideoCallAuditEntity, String>, JpaSpecificationExecutor<VideoCallAuditEntity> {

	public static final String BEAN_NAME = "videoCallAuditRepository";

	/**
	 * Single-result lookups: more than one row for a room name or order id makes Spring Data throw
	 * rather than return one.
	 */
	public Optional<VideoCallAuditEntity> findByRoomName(final String roomName);

	public Optional<VideoCallAuditEntity> findByPharmacyOrderId(final String pharmacyOrderId);
}

/*
 * Spring Data repository for one-time-password rows, fetched and deleted by user id.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.OtpEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(OtpRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface OtpRepository
		extends PagingAndSortingRepository<OtpEntity, Integer>, JpaSpecificationExecutor<OtpEntity> {

	public final static String BEAN_NAME = "otpRepository";

	/**
	 * Optional assumes at most one row per user; Spring Data fails the call when several rows
	 * match.
	 */
	Optional<OtpEntity> findByUserId(String userId);
	/**
	 * This derived delete runs inside the interface-level transaction, which it requires.
	 */
	void deleteByUserId(String userId);
}

/*
 * Stores and queries OTP verification records keyed by a String id, with each query derived by
 * Spring Data from its method name. One lookup returns only the newest record that matches user,
 * identifier, purpose and status, and one counts matching records created strictly after a given
 * millisecond timestamp.
 */
package com.cyralor.onerx.service.repository.otp;

import com.cyralor.onerx.model.otp.OtpPurpose;
import com.cyralor.onerx.service.constant.OtpEnums;
import com.cyralor.onerx.service.constant.OtpStatusEnum;
import com.cyralor.onerx.service.entity.otp.OtpVerificationEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every method, including the inherited ones, runs in a transaction that rolls back on any
 * Exception, checked ones too, not only on unchecked ones.
 */
@Repository(OtpVerificationRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface OtpVerificationRepository
		extends PagingAndSortingRepository<OtpVerificationEntity, String>, JpaSpecificationExecutor<OtpVerificationEntity> {
	String BEAN_NAME = "otpVerificationRepository";

	/**
	 * Fetch the latest OTP with the given status (ORDER BY createdAtMillis DESC, take first result).
	 */
	Optional<OtpVerificationEntity> findTopByUserIdAndIdentifierAndPurposeAndStatusOrderByCreatedAtMillisDesc(
			String userId, OtpEnums identifier, OtpPurpose purpose, OtpStatusEnum status);

	/**
	 * Count OTPs created after a threshold timestamp.
	 */
	long countByUserIdAndIdentifierAndPurposeAndCreatedAtMillisGreaterThan(
			String userId, OtpEnums identifier, OtpPurpose purpose, Long thresholdMillis);
}

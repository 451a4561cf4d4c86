/*
 * Looks up verification links keyed by a Long id, either by their token or by user, purpose and
 * status together, through queries that Spring Data derives from the method names.
 */
package com.cyralor.onerx.service.repository.verification;

import com.cyralor.onerx.service.constant.VerificationLinkPurpose;
import com.cyralor.onerx.service.constant.VerificationLinkStatus;
import com.cyralor.onerx.service.entity.verification.VerificationLinkEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository(VerificationLinkRepository.BEAN_NAME)
public interface VerificationLinkRepository extends CrudRepository<VerificationLinkEntity, Long> {
	String BEAN_NAME = "verificationLinkRepository";

	/**
	 * Returns an empty Optional when no row holds the token.
	 */
	Optional<VerificationLinkEntity> findByToken(String token);

	List<VerificationLinkEntity> findAllByUserIdAndPurposeAndStatus(
			String userId, VerificationLinkPurpose purpose, VerificationLinkStatus status);
}

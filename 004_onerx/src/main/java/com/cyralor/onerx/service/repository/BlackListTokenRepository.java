package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.BlackListEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Repository for managing blacklisted JWT tokens.
 * <p>
 * Provides methods to query and delete blacklist entries.
 * Extends spring-data specification executor for dynamic queries.
 * </p>
 */
@Repository(BlackListTokenRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface BlackListTokenRepository extends PagingAndSortingRepository<BlackListEntity, String>, JpaSpecificationExecutor<BlackListEntity> {
	
	/**
	 * Injection key for the repository bean.
	 */
	public static final String BEAN_NAME = "blackListTokenRepository";

	/**
	 * Find all blacklist entries with expiry time greater than the provided epoch seconds.
	 *
	 * @param expiryTimeSeconds cutoff epoch seconds
	 * @return list of active blacklist entries
	 */
	List<BlackListEntity> findAllByTokenExpiryTimeSecondsGreaterThan(Long expiryTimeSeconds);

	/**
	 * Delete all blacklist entries with expiry time less than the provided epoch seconds.
	 * Marked as Modifying to allow deletion via derived method.
	 *
	 * @param expiryTimeSeconds cutoff epoch seconds
	 */
	@Modifying
	void deleteAllByTokenExpiryTimeSecondsLessThan(long expiryTimeSeconds);
}

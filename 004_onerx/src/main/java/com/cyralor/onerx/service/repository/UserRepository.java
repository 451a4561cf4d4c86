/*
 * Spring Data repository for UserEntity rows keyed by a String id, with paging, sorting and
 * Specification queries plus lookups by email, mobile, vendor and assigned doctor, each run in a
 * transaction rolled back on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.UserEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = "userRepository")
@Transactional(rollbackFor = Exception.class)
public interface UserRepository extends PagingAndSortingRepository<UserEntity, String>,
		JpaSpecificationExecutor<UserEntity> {

	public static final String BEAN_NAME = "userRepository";

	public Optional<UserEntity> findByEmail(String email);

	Optional<UserEntity> findByMobile(String mobile);

	/**
	 * The second argument is compared with both the primary id and vendorUid, so either identifier
	 * finds the user, but only within the given vendor.
	 */
	@Query("select user from users user where user.vendorId = ?1 and (user.id = ?2 or user.vendorUid = ?2)")
	public Optional<UserEntity> findByVendorIdAndUserId(String vendorId, String userId);

	public Iterable<UserEntity> findAllByAssignedDoctor(String doctorId);

	public Iterable<UserEntity> findAllByAssignedDoctorAndRoleName(String assignedDoctor, String roleName);

}

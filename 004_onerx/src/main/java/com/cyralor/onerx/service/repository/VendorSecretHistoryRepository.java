/*
 * Spring Data repository for VendorSecretHistoryEntity rows with Integer ids, exposing only the
 * inherited CRUD, paging, sorting and Specification operations, each in a transaction rolled back
 * on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.VendorSecretHistoryEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VendorSecretHistoryRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VendorSecretHistoryRepository extends PagingAndSortingRepository<VendorSecretHistoryEntity, Integer>,
		JpaSpecificationExecutor<VendorSecretHistoryEntity> {

	public static final String BEAN_NAME = "secretHistoryRepository";
}

/*
 * Spring Data repository for VendorApiKeyHistoryEntity rows with Integer ids, offering only the
 * inherited CRUD, paging, sorting and Specification operations, each in a transaction rolled back
 * on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.VendorApiKeyHistoryEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VendorApiKeyHistoryRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VendorApiKeyHistoryRepository extends PagingAndSortingRepository<VendorApiKeyHistoryEntity, Integer>,
		JpaSpecificationExecutor<VendorApiKeyHistoryEntity> {

	public static final String BEAN_NAME = "apiKeyHistoryRepository";
}

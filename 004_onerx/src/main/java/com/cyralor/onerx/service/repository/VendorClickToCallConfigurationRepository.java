/*
 * Spring Data repository for VendorClickToCallConfigurationEntity rows keyed by String, adding one
 * vendor-scoped list query, each call run in a transaction rolled back on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.VendorClickToCallConfigurationEntity;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VendorClickToCallConfigurationRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VendorClickToCallConfigurationRepository
		extends PagingAndSortingRepository<VendorClickToCallConfigurationEntity, String>,
		JpaSpecificationExecutor<VendorClickToCallConfigurationEntity> {

	public static final String BEAN_NAME = "vendorClickToCallConfigurationRepository";

	/**
	 * Derived query on vendorId; the caller's Sort sets the list order, and no match gives an
	 * empty list.
	 */
	public List<VendorClickToCallConfigurationEntity> findAllByVendorId(final String vendorId, final Sort sort);

}

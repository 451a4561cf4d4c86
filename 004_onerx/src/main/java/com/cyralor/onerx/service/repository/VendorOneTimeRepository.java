/*
 * Spring Data repository for VendorOneTimeEntity rows with Integer ids, adding one derived list
 * query, each call run in a transaction rolled back on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.VendorOneTimeEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VendorOneTimeRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VendorOneTimeRepository
		extends PagingAndSortingRepository<VendorOneTimeEntity, Integer>, JpaSpecificationExecutor<VendorOneTimeEntity> {

	String BEAN_NAME = "vendorOneTimeRepository";

	/**
	 * Returns rows matching both vendorId and propertyCode, ascending by sequence; no match gives
	 * an empty list.
	 */
	List<VendorOneTimeEntity> findAllByVendorIdAndPropertyCodeOrderBySequence(final String vendorId,
			final String propertyCode);

}

/*
 * Spring Data repository for VendorEntity rows keyed by a String id, finding vendors by API key,
 * exact name or case-insensitive id or name fragment, and listing all ids, each call in a
 * transaction rolled back on any exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.VendorEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VendorRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VendorRepository
		extends PagingAndSortingRepository<VendorEntity, String>, JpaSpecificationExecutor<VendorEntity> {

	public static final String BEAN_NAME = "vendorRepository";

	public Optional<VendorEntity> findByOnerxApiKey(final String apiKey);

	public Optional<VendorEntity> findByName(final String name);

	/**
	 * A vendor matches when its id or its name contains the given text, ignoring case; the
	 * Pageable limits and orders the list.
	 */
	List<VendorEntity> findByIdContainingIgnoreCaseOrNameContainingIgnoreCase(final String vendorId,
			final String vendorName, final Pageable pageable);

	/**
	 * Selects only the id column, so no full entities are loaded.
	 */
	@Query("SELECT v.id FROM VendorEntity v")
	List<String> findAllIds();

}

package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.AdviseEntity;
import com.cyralor.onerx.service.pojo.OffsetBasedPageRequest;

import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * A repository interface for managing Advise entity.
 * This interface is responsible for interacting with Data Source
 * and perform CRUD operations.
 * Custom operations can be added here.
 *
 */
@Repository(AdviseRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface AdviseRepository extends PagingAndSortingRepository<AdviseEntity, Integer>, JpaSpecificationExecutor<AdviseEntity>{
	
	/**
	 * Name of the bean
	 * This is used for dependency injection.
	 */
	public static final String BEAN_NAME = "adviseRepository";
	
	
	// The search value goes into LIKE unchanged, so the caller adds any wildcard itself, e.g.
	// "para%" for a prefix match. The count query must keep the same WHERE clause so the page
	// total matches the rows returned.
	@Query(nativeQuery = true,value = "select ds.* from advises ds where ds.advise like ?1",
			countQuery = "select count(*) from advises ds where ds.advise like ?1")
	Page<AdviseEntity> findAllByAdviseStartsWith(String search,  OffsetBasedPageRequest offsetBasedPageRequest);
}

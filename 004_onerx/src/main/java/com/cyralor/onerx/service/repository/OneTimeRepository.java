/*
 * Spring Data repository for OneTimeEntity rows keyed by Integer; its one custom finder returns
 * every row with a given property code, as a list that is empty when none match.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.OneTimeEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(OneTimeRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface OneTimeRepository
		extends PagingAndSortingRepository<OneTimeEntity, Integer>, JpaSpecificationExecutor<OneTimeEntity> {

	public final static String BEAN_NAME = "oneTimeRepository";

	List<OneTimeEntity> findAllByPropertyCode(String propertyCode);

}

/*
 * Spring Data repository for property rows keyed by a String id, offering paging, sorting,
 * Specification criteria queries and a lookup by code and name.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.OnerxPropertiesEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(OnerxPropertiesRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface OnerxPropertiesRepository extends PagingAndSortingRepository<OnerxPropertiesEntity, String>, JpaSpecificationExecutor<OnerxPropertiesEntity> {
    String BEAN_NAME = "onerxPropertiesRepository";

    /**
     * Empty Optional when no row matches; more than one match makes Spring Data throw
     * IncorrectResultSizeDataAccessException.
     */
    Optional<OnerxPropertiesEntity> findByPropertyCodeAndPropertyName(String propertyCode, String propertyName);
}

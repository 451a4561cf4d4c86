/*
 * Spring Data repository for per-vendor named properties keyed by String, found by vendor and
 * name, by vendor alone, or by name across vendors, each call in a transaction rolled back on any
 * exception.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.VendorPropertiesEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = VendorPropertiesRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface VendorPropertiesRepository
        extends PagingAndSortingRepository<VendorPropertiesEntity, String>, JpaSpecificationExecutor<VendorPropertiesEntity> {

    String BEAN_NAME = "vendorPropertiesEntity";

    /**
     * Single result: two rows with the same vendorId and propertyName make Spring Data throw
     * instead of picking one.
     */
    Optional<VendorPropertiesEntity> findByVendorIdAndPropertyName(final String vendorId, final String propertyName);

    List<VendorPropertiesEntity> findByVendorId(final String vendorId);

    List<VendorPropertiesEntity> findByPropertyName(final String propertyName);
    
}

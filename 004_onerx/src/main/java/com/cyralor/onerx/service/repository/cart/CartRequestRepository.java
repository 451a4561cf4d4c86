/*
 * Spring Data repository for cart request rows keyed by a String id. It offers paging, sorting and
 * Specification criteria queries, plus an Optional lookup by vendor and pharmacy order id.
 */
package com.cyralor.onerx.service.repository.cart;

import com.cyralor.onerx.service.entity.cart.CartRequestEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * rollbackFor = Exception.class makes each call roll back on checked exceptions as well, not only
 * on runtime ones.
 */
@Repository(CartRequestRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface CartRequestRepository extends PagingAndSortingRepository<CartRequestEntity, String>,
    JpaSpecificationExecutor<CartRequestEntity> {

    public static final String BEAN_NAME = "cartRequestRepository";

    // Looks up a cart request by vendor and pharmacy order id.
    Optional<CartRequestEntity> findByVendorIdAndPharmacyOrderId(String vendorId, String pharmacyOrderId);
}

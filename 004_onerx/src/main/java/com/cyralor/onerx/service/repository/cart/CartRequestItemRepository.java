/*
 * Spring Data repository for cart request item rows keyed by a Long id. Its one derived finder
 * lists the items of one cart request in ascending id order.
 */
package com.cyralor.onerx.service.repository.cart;

import com.cyralor.onerx.service.entity.cart.CartRequestItemEntity;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(CartRequestItemRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface CartRequestItemRepository extends CrudRepository<CartRequestItemEntity, Long> {

    public static final String BEAN_NAME = "cartRequestItemRepository";

    /**
     * Spring Data builds the query from the method name, and an unknown cart request id gives an
     * empty list.
     */
    List<CartRequestItemEntity> findByCartRequestIdOrderByIdAsc(String cartRequestId);
}

/*
 * Spring Data repository for orders keyed by a String id, adding a vendor-scoped lookup and a
 * keyset-paged scan of order ids within a time window.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.OrderEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(OrderRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface OrderRepository extends PagingAndSortingRepository<OrderEntity, String> ,  JpaSpecificationExecutor<OrderEntity>{
    String BEAN_NAME = "orderRepository";

    /**
     * The first argument is matched against vendor_id and the second against pharmacy_order_id,
     * whatever the parameter names suggest.
     */
    Optional<OrderEntity> findByVendorIdAndPharmacyOrderId(String source, String orderId);
    /**
     * Keyset paging with exclusive start and end bounds: with cursor (1000, 7), the chunk holds
     * rows after time 1000, or rows at time 1000 with id above 7; pass the last row's time and id
     * to continue. Each Object[] holds id, order_time_millis and pharmacy_order_id in that order.
     */
    @Query(value = "SELECT o.id, o.order_time_millis, o.pharmacy_order_id FROM orders o " +
            "WHERE o.vendor_id= :vendorId and o.order_time_millis > :startTime " +
            "AND o.order_time_millis < :endTime " +
            "AND (o.order_time_millis > :cursorTime " +
            "OR (o.order_time_millis = :cursorTime AND o.id > :cursorId)) " +
            " ORDER BY o.order_time_millis ASC, o.id ASC LIMIT :chunkSize", nativeQuery = true)
    List<Object[]> fetchIdsForOrderReconcile(
            @Param("vendorId") String vendorId,
            @Param("startTime") Long startTime,
            @Param("endTime") Long endTime,
            @Param("cursorTime") long cursorTime, @Param("cursorId") long cursorId,
            @Param("chunkSize") int chunkSize);
}

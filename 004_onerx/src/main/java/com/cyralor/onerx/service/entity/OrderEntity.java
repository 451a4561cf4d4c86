/*
 * JPA entity mapped to the orders table, with Lombok generating accessors, equals/hashCode,
 * toString, both constructors and a builder.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "orders")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class OrderEntity {
    @Id
    @Column(name = "id", nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;
    @Column(name = "pharmacy_order_id", nullable = false)
    private String pharmacyOrderId;
    /**
     * Stored as TEXT, so the request body is not bound by a varchar length.
     */
    @Column(name = "order_request", nullable = false, columnDefinition = "TEXT")
    private String orderRequest;
    @Column(name = "order_time_millis", nullable = false)
    private Long orderTimeMills;
    @Column(name = "vendor_id", nullable = false)
    private String vendorId;
    /**
     * The only nullable column, so it may stay unset.
     */
    @Column(name = "delivery_status")
    private String deliveryStatus;
}

/*
 * JPA entity for one row of the cart_requests table, with Lombok generating accessors,
 * equals/hashCode, toString, both constructors and a builder. Required columns are marked nullable
 * = false, and all times are stored as epoch-millisecond Longs.
 */
package com.cyralor.onerx.service.entity.cart;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "cart_requests")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CartRequestEntity {
    /**
     * No generator is declared, so the caller must assign this string key before the entity is
     * saved.
     */
    @Id
    @Column(name = "id")
    private String id;

    @Column(name = "vendor_id", nullable = false)
    private String vendorId;

    @Column(name = "pharmacy_order_id", nullable = false)
    private String pharmacyOrderId;

    /**
     * Left out of the generated toString, like patients and extractionResponse, so their large
     * text bodies never appear in that output.
     */
    @ToString.Exclude
    @Column(name = "customer", columnDefinition = "TEXT")
    private String customer;

    @ToString.Exclude
    @Column(name = "patients", columnDefinition = "TEXT")
    private String patients;

    @Column(name = "pincode")
    private String pincode;

    @Column(name = "rx_urls", nullable = false, columnDefinition = "TEXT")
    private String rxUrls;

    @Column(name = "pool_id", nullable = false)
    private String poolId;

    @Column(name = "status", nullable = false)
    private String status;

    @Column(name = "assigned_to")
    private String assignedTo;

    @Column(name = "assigned_to_name")
    private String assignedToName;

    /**
     * Boxed Long, so null can stand for a time not yet recorded; the column itself is nullable.
     */
    @Column(name = "claimed_time_millis")
    private Long claimedTimeMillis;

    @Column(name = "extraction_status", nullable = false)
    private String extractionStatus;

    /**
     * MEDIUMTEXT is a MySQL type that holds larger bodies than the TEXT columns used elsewhere.
     */
    @ToString.Exclude
    @Column(name = "extraction_response", columnDefinition = "MEDIUMTEXT")
    private String extractionResponse;

    @Column(name = "extraction_error")
    private String extractionError;

    @Column(name = "extraction_started_time_millis")
    private Long extractionStartedTimeMillis;

    @Column(name = "rejection_reason")
    private String rejectionReason;

    @Column(name = "rejection_comment", columnDefinition = "TEXT")
    private String rejectionComment;

    @Column(name = "completed_time_millis")
    private Long completedTimeMillis;

    /**
     * The creator and create time are required, while the update pair may stay null.
     */
    @Column(name = "create_by", nullable = false)
    private String createBy;

    @Column(name = "create_time_millis", nullable = false)
    private Long createTimeMillis;

    @Column(name = "update_by")
    private String updateBy;

    @Column(name = "update_time_millis")
    private Long updateTimeMillis;
}

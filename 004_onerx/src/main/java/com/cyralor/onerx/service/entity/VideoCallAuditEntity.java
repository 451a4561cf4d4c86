/*
 * Maps one row of the video_call_audit table to a mutable object, with Lombok generating
 * accessors, equals, hashCode, constructors and a builder. Hibernate inserts only non-null columns
 * and updates only changed ones, so fields left null at insert fall back to the column defaults.
 */
package com.cyralor.onerx.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "video_call_audit")
@DynamicUpdate
@DynamicInsert
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class VideoCallAuditEntity {

    /**
     * The key has no generation strategy, so callers must set it before the entity is persisted.
     */
    @Id
    @Column(name = "id")
    private String id;

    @Column(name = "vendor_id")
    private String vendorId;

    @Column(name = "pharmacy_order_id")
    private String pharmacyOrderId;

    @Column(name = "room_name")
    private String roomName;

    @Column(name = "url")
    private String url;

    @Column(name = "init_time_millis")
    private Long initTimeMillis;

    @Column(name = "update_time_millis")
    private Long updateTimeMillis;

    @Column(name = "call_start_time")
    private String callStartTime;

    @Column(name = "call_end_time")
    private String callEndTime;

    @Column(name = "room_details", columnDefinition = "TEXT")
    private String roomDetails;
}

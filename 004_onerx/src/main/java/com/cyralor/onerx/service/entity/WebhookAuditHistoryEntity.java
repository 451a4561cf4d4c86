/*
 * Maps one row of webhook_audit_history, recording one webhook call: its target, method, timing,
 * outcome and payload. Lombok generates accessors, equals, hashCode, constructors and a builder.
 * Hibernate inserts only non-null columns and updates only changed ones.
 */
package com.cyralor.onerx.service.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity(name = "webhook_audit_history")
@Table(name = "webhook_audit_history")
@DynamicUpdate
@DynamicInsert
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class WebhookAuditHistoryEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Because id is a primitive long, an unsaved entity reports 0 rather than null. With AUTO, the
     * persistence provider chooses the generation strategy and assigns the value on persist.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    @Column(name = "vendor_id")
    private String vendorId;

    @Column(name = "pharmacy_order_id")
    private String pharmacyOrderId;

    @Column(name = "prescription_id")
    private String prescriptionId;

    @Column(name = "url", columnDefinition = "TEXT")
    private String url;

    @Column(name = "http_method")
    private String httpMethod;

    /**
     * Both times are boxed Longs, so a response time that is never set stays null, and dynamic
     * insert leaves its column out.
     */
    @Column(name = "triggered_time_millis")
    private Long triggeredTimeMillis;

    @Column(name = "response_time_millis")
    private Long responseTimeMillis;

    @Column(name = "status")
    private String status;

    @Column(name = "failure_reason", columnDefinition = "TEXT")
    private String failureReason;

    @Column(name = "payload", columnDefinition = "TEXT")
    private String payload;

    @Column(name = "event_name")
    private String eventName;
}

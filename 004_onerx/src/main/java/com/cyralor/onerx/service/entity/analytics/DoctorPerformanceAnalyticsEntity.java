/*
 * JPA entity holding one doctor's performance counters and durations for one time window, stored
 * in analytics_doctor_performance. The unique constraint on doctor, start and end allows at most
 * one row per doctor per window. With DynamicInsert and DynamicUpdate, Hibernate inserts only
 * non-null columns and updates only changed ones. Lombok generates accessors, equals/hashCode,
 * toString and a builder.
 */
package com.cyralor.onerx.service.entity.analytics;

import com.cyralor.onerx.service.entity.DoctorEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity(name = "analytics_doctor_performance")
@Table(name = "analytics_doctor_performance", uniqueConstraints = @UniqueConstraint(columnNames = {"doctor_id", "start_time", "end_time"}))
@DynamicUpdate
@DynamicInsert
@Data
@Builder
@AllArgsConstructor
public class DoctorPerformanceAnalyticsEntity {

    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column(name = "updated_on")
    private Long updatedOn;

    @Column(name = "start_time")
    private Long startTime;

    @Column(name = "end_time")
    private Long endTime;

    // Left out of equals/hashCode, so comparing two rows uses only their own columns and does not
    // walk into the doctor association.
    @ManyToOne
    @JoinColumn(name = "doctor_id")
    @EqualsAndHashCode.Exclude
    private DoctorEntity doctorEntity;

    @Column(name = "assigned_orders")
    private Integer assignedOrders;

    @Column(name = "approved_orders")
    private Integer approvedOrders;

    @Column(name = "rejected_orders")
    private Integer rejectedOrders;

    @Column(name = "cancelled_orders")
    private Integer cancelledOrders;

    @Column(name = "login_time_ms")
    private Long loginTimeMS;

    @Column(name = "break_time_ms")
    private Long breakTimeMS;

    @Column(name = "available_time_ms")
    private Long availableTimeMS;

    @Column(name = "productive_time_ms")
    private Long productiveTimeMS;

    @Column(name = "call_time_ms")
    private Long callTimeMS;

    @Column(name = "idle_time_ms")
    private Long idleTimeMS;

    @Column(name = "assigned_order_by_login_hrs")
    private Float assignedOrderByLoginHrs;

    @Column(name = "assigned_order_by_available_hrs")
    private Float assignedOrderByAvailableHrs;

    // JPA needs a no-argument constructor. @AllArgsConstructor means Lombok adds no default one,
    // so it is declared here by hand.
    public DoctorPerformanceAnalyticsEntity() {

    }
}

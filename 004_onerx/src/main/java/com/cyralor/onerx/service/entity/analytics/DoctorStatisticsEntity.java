/*
 * Maps each doctor_statistics row to one object keyed by doctor id, holding order counts, per-day
 * and per-hour averages, audit figures and login time. Lombok generates accessors, equality and a
 * builder, and Hibernate writes only changed columns on update and only non-null ones on insert.
 */
package com.cyralor.onerx.service.entity.analytics;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
@Entity(name = "doctor_statistics")
@Table(name = "doctor_statistics")
@DynamicUpdate
@DynamicInsert
public class DoctorStatisticsEntity {

    /**
     * Primary key, so saving an entity whose doctor id already exists targets that row.
     */
    @Id
    @Column(name = "doctor_Id")
    private String doctorId;

    @Column(name = "total_Orders_Handled")
    private Long totalOrdersHandled;

    @Column(name = "total_Orders_Approved")
    private Long totalOrdersApproved;

    @Column(name = "total_Orders_Rejected")
    private Long totalOrdersRejected;

    @Column(name = "total_Orders_Cancelled")
    private Long totalOrdersCancelled;

    @Column(name = "avg_Orders_Handled_Per_Day")
    private Double avgOrdersHandledPerDay;

    @Column(name = "avg_Orders_Handled_Per_Hour")
    private Double avgOrdersHandledPerHour;

    @Column(name = "orders_Audited")
    private Long ordersAudited;

    @Column(name = "login_time_millis")
    private Long loginTimeMillis;

    @Column(name = "avg_Audit_Score")
    private Double avgAuditScore;

    @Column(name = "non_Compliance_Orders_Audit")
    private Long nonComplianceOrdersAudit;

    /**
     * Parameter order follows field order, which the generated builder's constructor call relies
     * on.
     */
    public DoctorStatisticsEntity(String doctorId, Long totalOrdersHandled, Long totalOrdersApproved, Long totalOrdersRejected, Long totalOrdersCancelled, Double avgOrdersHandledPerDay, Double avgOrdersHandledPerHour, Long ordersAudited, Long loginTimeMillis, Double avgAuditScore, Long nonComplianceOrdersAudit) {
        this.doctorId = doctorId;
        this.totalOrdersHandled = totalOrdersHandled;
        this.totalOrdersApproved = totalOrdersApproved;
        this.totalOrdersRejected = totalOrdersRejected;
        this.totalOrdersCancelled = totalOrdersCancelled;
        this.avgOrdersHandledPerDay = avgOrdersHandledPerDay;
        this.avgOrdersHandledPerHour = avgOrdersHandledPerHour;
        this.ordersAudited = ordersAudited;
        this.loginTimeMillis = loginTimeMillis;
        this.avgAuditScore = avgAuditScore;
        this.nonComplianceOrdersAudit = nonComplianceOrdersAudit;
    }

    /**
     * JPA needs a no-argument constructor to create instances when it loads rows.
     */
    public DoctorStatisticsEntity() {
    }
}

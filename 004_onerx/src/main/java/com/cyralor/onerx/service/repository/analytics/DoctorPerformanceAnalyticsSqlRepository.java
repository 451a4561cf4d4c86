/*
 * Writes doctor performance periods to analytics_doctor_performance with one multi-row native
 * upsert, and reads them back through the Spring Data repository using specifications. batchUpsert
 * builds the SQL text and a flat parameter list in the same record order, then binds them by
 * position on the EntityManager inherited from BaseSqlRepository. The two read methods return
 * every matching row when both time bounds are given, and only the first page of two rows when
 * either bound is missing.
 */
package com.cyralor.onerx.service.repository.analytics;

import com.cyralor.onerx.model.report.DoctorPerformance;
import com.cyralor.onerx.service.entity.analytics.DoctorPerformanceAnalyticsEntity;
import com.cyralor.onerx.service.pojo.specification.analytics.DoctorPerformanceAnalyticsSpecifications;
import com.cyralor.onerx.service.repository.BaseSqlRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.Query;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Repository(DoctorPerformanceAnalyticsSqlRepository.BEAN_NAME)
public class DoctorPerformanceAnalyticsSqlRepository extends BaseSqlRepository {
    public static final String BEAN_NAME = "doctorPerformanceAnalyticsSqlRepository";
    /**
     * Injected by bean name; it supplies the findAll calls with specifications and paging.
     */
    @Resource(name = DoctorPerformanceAnalyticsRepository.BEAN_NAME)
    DoctorPerformanceAnalyticsRepository doctorPerformanceAnalyticsRepository;

    /**
     * The whole statement runs in one transaction that rolls back on any Exception. A null or
     * empty list returns before any SQL is built.
     */
    @Transactional(rollbackFor = Exception.class)
    public void batchUpsert(final List<DoctorPerformance> records) {
        if (CollectionUtils.isEmpty(records))
            return;

        // The INSERT and its column list are written once; a values group is appended below for
        // each record.
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO analytics_doctor_performance ")
                .append("(updated_on,start_time,end_time,")
                .append("doctor_id,assigned_orders,approved_orders,rejected_orders,cancelled_orders,")
                .append("login_time_ms,break_time_ms,available_time_ms,productive_time_ms,call_time_ms,idle_time_ms,")
                .append("assigned_order_by_login_hrs,assigned_order_by_available_hrs) VALUES ");

        // Holds the values of all records flattened in placeholder order, so that list position k
        // binds to the k-th question mark.
        List<Object> params = new ArrayList<>();
        for (DoctorPerformance record : records) {
            // Each record adds one group of 16 placeholders and exactly 16 params in column order,
            // so adding a column means changing both. For example, three records give 48
            // placeholders bound 1 to 48.
            sql.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?),");
            params.add(record.getUpdatedOn());
            params.add(record.getStartTime());
            params.add(record.getEndTime());
            params.add(record.getDoctorId());
            params.add(record.getAssignedOrders());
            params.add(record.getApprovedOrders());
            params.add(record.getRejectedOrders());
            params.add(record.getCancelledOrders());
            params.add(record.getTotalLoginTimeMillis());
            params.add(record.getBreakTimeMillis());
            params.add(record.getTotalAvailableTimeMillis());
            params.add(record.getProductiveTimeMillis());
            params.add(record.getCallTimeMillis());
            params.add(record.getIdleTimeMillis());
            params.add(record.getAssignedOrderByLoginHrs());
            params.add(record.getAssignedOrderByAvailableHrs());
        }

        // drop the trailing comma after the last values group
        sql.setLength(sql.length() - 1);

        // On a duplicate key the counters and time columns take the incoming values, while
        // updated_on, start_time, end_time and doctor_id are not in the update list and keep their
        // stored values.
        sql.append(" ON DUPLICATE KEY UPDATE assigned_orders = VALUES(assigned_orders), approved_orders = VALUES(approved_orders)," +
                " rejected_orders = VALUES(rejected_orders), cancelled_orders = VALUES(cancelled_orders), login_time_ms = VALUES(login_time_ms), " +
                "break_time_ms = VALUES(break_time_ms), available_time_ms = VALUES(available_time_ms), " +
                "productive_time_ms = VALUES(productive_time_ms), call_time_ms = values(call_time_ms) ," +
                "idle_time_ms = VALUES(idle_time_ms), assigned_order_by_login_hrs = VALUES(assigned_order_by_login_hrs), assigned_order_by_available_hrs = VALUES(assigned_order_by_available_hrs)");
        // Built on the inherited EntityManager, so the native statement joins the transaction of
        // batchUpsert.
        Query query = entityManager.createNativeQuery(sql.toString());
        // JPA positional parameters start at 1, not 0.
        int i = 1;
        for (Object param : params) {
            query.setParameter(i++, param);
        }
        // Sends one statement for the whole list, so a failure affects every record together and
        // the transaction rolls back.
        query.executeUpdate();
    }

    /**
     * With both bounds set, all rows matching the specification are returned. If either bound is
     * null, only page 0 of size 2 is fetched; PageRequest.of here carries no sort of its own.
     */
    public List<DoctorPerformanceAnalyticsEntity> getLatestDoctorPerformance(final String doctorId, final Long startTime, final Long endTime) {
        Specification<DoctorPerformanceAnalyticsEntity> spec = DoctorPerformanceAnalyticsSpecifications.latestByDoctorId(doctorId, startTime, endTime);
        if (null != startTime && null != endTime) {
            return doctorPerformanceAnalyticsRepository.findAll(spec);
        }
        Pageable topTwo = PageRequest.of(0, 2);
        return doctorPerformanceAnalyticsRepository.findAll(spec, topTwo).getContent();
    }

    /**
     * Makes the same choice as getLatestDoctorPerformance, over the vendor filter of allLatest.
     * Without both bounds the result is capped at two rows in total, not two per doctor.
     */
    public List<DoctorPerformanceAnalyticsEntity> getAllLatestDoctorPerformance(final Long startTime, final Long endTime, final String vendorId) {
        Specification<DoctorPerformanceAnalyticsEntity> spec = DoctorPerformanceAnalyticsSpecifications.allLatest(startTime, endTime, vendorId);
        if (null != startTime && null != endTime) {
            return doctorPerformanceAnalyticsRepository.findAll(spec);
        }
        Pageable topTwo = PageRequest.of(0, 2);
        return doctorPerformanceAnalyticsRepository.findAll(spec, topTwo).getContent();
    }
}

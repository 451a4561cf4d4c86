/*
 * Reads doctor performance data with native SQL over analytics_doctor_performance and over
 * doctor_statistics joined to doctors. The inherited paging, sorting and specification lookups
 * back the findAll calls in DoctorPerformanceAnalyticsSqlRepository, which also writes rows to the
 * same table. Every method runs in a transaction that rolls back on any Exception, checked ones
 * included.
 */
package com.cyralor.onerx.service.repository.analytics;

import com.cyralor.onerx.service.entity.analytics.DoctorPerformanceAnalyticsEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(DoctorPerformanceAnalyticsRepository.BEAN_NAME)
@Transactional(rollbackFor = Exception.class)
public interface DoctorPerformanceAnalyticsRepository extends PagingAndSortingRepository<DoctorPerformanceAnalyticsEntity, String>, JpaSpecificationExecutor<DoctorPerformanceAnalyticsEntity> {
    String BEAN_NAME = "doctorPerformanceAnalyticsRepository";

    /**
     * Returns at most two rows for the doctor, newest start_time first, and skips periods with no
     * assigned orders or no login time. If no row passes the filter, the list is empty.
     */
    @Query(value = "select * from analytics_doctor_performance WHERE doctor_id = :doctorId and assigned_orders >0 and login_time_ms > 0 order by start_time desc limit 2  ", nativeQuery = true)
    List<DoctorPerformanceAnalyticsEntity> getLatestPerformances(@Param("doctorId") String doctorId);

    /**
     * An aggregate without GROUP BY yields exactly one row, holding five values in select order:
     * assigned, approved, rejected, cancelled, login ms. COALESCE turns the null sums of a doctor
     * with no rows into 0.
     */
    @Query(value = "SELECT COALESCE(sum(assigned_orders), 0) as total_assigned, COALESCE(sum(approved_orders), 0) as total_approved, " +
            "COALESCE(sum(rejected_orders), 0) as total_rejected, COALESCE(sum(cancelled_orders), 0) as total_cancelled, " +
            "COALESCE(sum(login_time_ms), 0) as total_login_ms FROM analytics_doctor_performance adp WHERE doctor_id = :doctorId", nativeQuery = true)
    List<Object[]> getDoctorPerformances(@Param("doctorId") String doctorId);

    /**
     * Object[] positions follow the select list: doctor id, six counters, login ms, then the
     * doctor columns. The inner join drops statistics rows that have no matching doctor; a null
     * doctorId takes every doctor of the vendor.
     */
    @Query(value = "select ds.doctor_id, COALESCE(total_Orders_Handled, 0) as total_assigned, " +
            "COALESCE(total_Orders_Approved, 0) as total_approved, " +
            "COALESCE(total_Orders_Rejected, 0) as total_rejected, COALESCE(total_Orders_Cancelled, 0) as total_cancelled, " +
            "COALESCE(orders_Audited, 0) as orders_Audited, COALESCE(avg_Audit_Score, 0) as avg_Audit_Score, " +
            "COALESCE(login_time_millis, 0) as total_login_ms, d.first_name , d.last_name, d.status , d.joining_date_ms , d.last_working_day_ms, d.employment_type  from doctor_statistics ds " +
            "inner join doctors d on d.id = ds.doctor_id  where d.vendor_id= :vendorId and (:doctorId is null or ds.doctor_id = :doctorId) limit :limit offset :offset", nativeQuery = true)
    List<Object[]> getDoctorSummaries(@Param("vendorId") String vendorId, @Param("doctorId") String doctorId, @Param("limit") Integer limit, @Param("offset") Integer offset);

    /**
     * Counts the same join, vendor and doctor filter as getDoctorSummaries, so it can serve as that
     * query's page total.
     */
    @Query(value = " select count(*) AS 'total_count' from (select ds.doctor_id  from doctor_statistics ds " +
            "inner join doctors d on d.id = ds.doctor_id  where d.vendor_id= :vendorId and (:doctorId is null or ds.doctor_id = :doctorId) ) as total_adp", nativeQuery = true)
    Long getDoctorSummariesCount(@Param("vendorId") String vendorId, @Param("doctorId") String doctorId);
};

/*
 * Builds and runs MySQL-style analytics queries over prescription orders and doctor status tables,
 * and maps each result row into a response object. Most reports share one shape.
 * appendDurationWiseFilterStart writes a recursive hours_cte of time buckets, and
 * getOrderAnalyticsModel or getOrderReconciledAnalyticsModel supplies a derived table of per-order
 * rows with durations in seconds. A LEFT JOIN then places each order in the bucket its creation
 * time falls in, and SUM(CASE ...) columns count orders per bucket. SQL text and parameter binding
 * are built separately, so each report binds values in exactly the order its placeholders were
 * appended: bucket bounds, any select-list values, the model's filter values, the join's upper
 * bound, then limit and offset. Each query method opens its own connection through getConnection,
 * logs and swallows any exception, and closes result set, statement and connection in finally.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.analytics.DoctorAnalyticsResponse;
import com.cyralor.onerx.model.analytics.DoctorSLAResponseEntity;
import com.cyralor.onerx.model.analytics.OrderCallAnalyticsResponse;
import com.cyralor.onerx.model.analytics.OrderCancellationAnalyticsResponse;
import com.cyralor.onerx.model.analytics.OrderSkuRejectedAnalyticsResponse;
import com.cyralor.onerx.model.doctor.DoctorActiveStatusVO;
import com.cyralor.onerx.model.prescription.AnalyticsFilter;
import com.cyralor.onerx.model.prescription.DoctorAnalyticsFilter;
import com.cyralor.onerx.model.prescription.OrderAnalyticsFilter;
import com.cyralor.onerx.model.search.DataTableResponse;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * Spring repository registered under BEAN_NAME; getConnection and close are inherited from
 * BaseSqlRepository and used by every query method here.
 */
@Repository(value = OrderAnalyticsRepository.BEAN_NAME)
public class OrderAnalyticsRepository extends BaseSqlRepository {

    private final static Logger log = LogManager.getLogger(OrderAnalyticsRepository.class);
    public static final String BEAN_NAME = "orderAnalyticsRepository";
    public static final String per = "%";


    /**
     * Returns an unclosed per-prescription SELECT over prescription_master_details that callers
     * wrap in parentheses as a derived table. Its placeholders appear in this order: optional
     * creation range (two), vendor, optional status, one per status-list entry, and optional
     * pharmacy. setOrderModelSqlQueryParams binds exactly that sequence.
     */
    public String getOrderAnalyticsModel(final AnalyticsFilter filter) {
        // Each duration column subtracts two millisecond stamps and divides by 1000, so it is in
        // seconds and can be fractional: a first assignment 45500 ms after creation gives
        // rx_create_assign_time 45.5. A null stamp makes the difference null, and a null satisfies
        // no CASE condition in the reports. The WHERE clause stays open after "pmd.id is not
        // null", so the conditions below and the callers' own extra " and ..." conditions can be
        // appended to it.
        StringBuilder sb = new StringBuilder(
            " select  `pmd`.`vendor_id` AS `vendor_id`, `pmd`.vendor_prx_ref_id AS `pharmacy_order_id`, " +
            " `pmd`.`create_time_millis` AS `order_time_millis`," +
            "`pmd`.`id` AS `rx_id`, " +
            " `pmd`.`create_time_millis` AS `create_time_millis`, `pmd`.`assignment_time_millis` AS " +
            "`assignment_time_millis`, " +
            " `pmd`.`first_assignment_time_millis` AS `first_assigned`, `pmd`.`assignment_time_millis` AS " +
            "`last_assigned`, `pmd`.`approval_time_millis` AS `approval_time_millis`, " +
            " `pmd`.`update_time_millis` AS `update_time_millis`, " +
            " `pmd`.`finishing_time_millis` AS `finishing_time_millis`, " +
            " from_unixtime((`pmd`.`create_time_millis` / 1000)) AS `Order_Received_At`, " +
            " from_unixtime((`pmd`.`create_time_millis` / 1000)) AS `Initial_Rx_Created_At`, " +
            " from_unixtime((`pmd`.`first_assignment_time_millis` / 1000)) AS `Rx_Assigned_At`, " +
            " from_unixtime((`pmd`.`approval_time_millis` / 1000)) AS `Rx_Approved_At`, " +
            " from_unixtime((`pmd`.`update_time_millis` / 1000)) AS `Rx_Rejected_At`, " +
            " from_unixtime((`pmd`.`finishing_time_millis` / 1000)) AS `Rx_finished_At`, " +
            " ((`pmd`.`create_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `Initial_Rx_creation_time`, " +
            " ((`pmd`.`first_assignment_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `rx_create_assign_time`, " +
            " ((`pmd`.`approval_time_millis` - `pmd`.`assignment_time_millis`) / 1000) AS `rx_assign_approve_time`, " +
            " ((`pmd`.`update_time_millis` - `pmd`.`assignment_time_millis`) / 1000) AS `rx_assign_update_time`, " +
            " ((`pmd`.`approval_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `rx_order_approve_time`, " +
            " ((`pmd`.`finishing_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `rx_order_complete_time`, " +
            " ((`pmd`.`finishing_time_millis` - `pmd`.`assignment_time_millis`) / 1000) AS `rx_assign_complete_time`, " +
            " ((`pmd`.`update_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `rx_order_update_time`, " +
            " `pmd`.`on_hold_count` AS `Hold_Count`," +
            "`pmd`.`status` AS `status`, `pmd`.`is_scheduled`, " +
            " `pmd`.`hold_or_rejection_reason` AS `hold_or_rejection_reason`," +
            "`pmd`.`reject_reason_language` AS `reject_reason_language`," +
            "`pmd`.`reject_patient_reason` AS `reject_patient_reason`, " +
            "`pmd`.`patient_id` AS `patient_id`, " +
            "`pmd`.`doctor_id` AS `doctor_id` from `prescription_master_details` `pmd` where pmd.id is not null ");

        // The creation range is added only when both dates are non-blank.
        // setOrderModelSqlQueryParams applies the identical test, so the two placeholders are
        // emitted and bound together or not at all.
        if (StringUtils.isNotBlank(filter.getCreationDateAfter()) && StringUtils.isNotBlank(filter.getCreationDateBefore())) {
            sb.append(" and pmd.create_time_millis between ? and ? ");
        }
        // Unlike the other conditions this one is unconditional, so the binder always uses one
        // index for the vendor id, directly after the optional date pair.
        sb.append(" and pmd.vendor_id=? ");
        // Test orders are excluded here and therefore from every report built on this model.
        sb.append(" and pmd.is_test_order = false ");
        // A single status and a status list may both be given. They are ANDed, so an order must
        // satisfy both.
        if (StringUtils.isNotBlank(filter.getStatus())) {
            sb.append("  and pmd.status = ? ");
        }

        // Emits one placeholder per array element, comma-separated by the prefix trick: a
        // three-element array produces "in( ?,?,?)". A null or empty array adds nothing, and the
        // binder then binds nothing for it.
        if (null != filter.getStatuses() && filter.getStatuses().length > 0) {
            sb.append(" and pmd.status in( ");
            String prefix = "";
            for (String status : filter.getStatuses()) {
                sb.append(prefix);
                prefix = ",";
                sb.append("?");
            }
            sb.append(")");
        }


        // Pharmacy is the last placeholder of this model. That is why the binder handles it last,
        // and why the reconciled model, which lacks it, is bound with withPharmacy false.
        if(StringUtils.isNotBlank(filter.getPharmacyId())) {
            sb.append("  and pmd.pharmacy_id = ? ");
        }

        return sb.toString();
    }

    /**
     * Returns the tail of a FROM clause rather than a full query. It starts with "hours_cte h LEFT
     * JOIN (SELECT ..." over analytics_order_reconciled, so the caller writes " from " before it
     * and closes the derived table with ") as oodv" plus its ON clause. It keeps the date, vendor,
     * status and status-list conditions of getOrderAnalyticsModel in the same order, but has no
     * test-order or pharmacy condition.
     */
    public String getOrderReconciledAnalyticsModel(final AnalyticsFilter filter) {
        StringBuilder sb = new StringBuilder(
                " hours_cte h LEFT JOIN (SELECT `aor`.rx_id," +
                        "`aor`.`status` AS `status`," +
                        "`aor`.`total_calls` AS `total_call_count`," +
                        "`aor`.`order_time_millis` AS `order_time_millis`" +
                        "from `analytics_order_reconciled` `aor` where `aor`.`rx_id` is not null ");

        // The range here applies to order_time_millis. It is bound with the same two values that
        // setOrderModelSqlQueryParams computes for the creation range.
        if (StringUtils.isNotBlank(filter.getCreationDateAfter()) && StringUtils.isNotBlank(filter.getCreationDateBefore())) {
            sb.append(" and aor.order_time_millis between ? and ? ");
        }
        // The vendor condition is unconditional here too, which keeps the placeholder order
        // identical to the base model up to the status list.
        sb.append(" and aor.vendor_id=? ");
        if (StringUtils.isNotBlank(filter.getStatus())) {
            sb.append("  and aor.status = ? ");
        }

        // Same placeholder-list generation as in getOrderAnalyticsModel: one "?" per entry,
        // nothing for a null or empty array.
        if (null != filter.getStatuses() && filter.getStatuses().length > 0) {
            sb.append(" and aor.status in( ");
            String prefix = "";
            for (String status : filter.getStatuses()) {
                sb.append(prefix);
                prefix = ",";
                sb.append("?");
            }
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Binds every placeholder of getOrderAnalyticsModel, including the pharmacy id, starting at
     * parameterIndex. It returns the next free index so the caller can keep binding the rest of
     * its statement.
     */
    public int setOrderModelSqlQueryParams(final AnalyticsFilter filter, final PreparedStatement stmt, int parameterIndex) throws SQLException {
        return setOrderModelSqlQueryParams(filter, stmt, parameterIndex, true);
    }

    /**
     * As above; without withPharmacy the pharmacy is not bound, for getOrderReconciledAnalyticsModel,
     * which has no pharmacy condition.
     */
    private int setOrderModelSqlQueryParams(final AnalyticsFilter filter, final PreparedStatement stmt, int parameterIndex,
            final boolean withPharmacy) throws SQLException {
        // The lower bound is DateTimeUtility.milliSecsFromStartLocalDate of the after string. The
        // upper bound is the same conversion of the before string passed through
        // addDaysToMilliseconds with 1. Both strings are parsed with the pattern dd-MMM-yyyy,
        // HH:mm.
        if (StringUtils.isNotBlank(filter.getCreationDateAfter()) && StringUtils.isNotBlank(filter.getCreationDateBefore())) {
            stmt.setLong(parameterIndex++, DateTimeUtility.milliSecsFromStartLocalDate(filter.getCreationDateAfter(),
                    "dd-MMM-yyyy, HH:mm"));
            stmt.setLong(parameterIndex++, DateTimeUtility.addDaysToMilliseconds(DateTimeUtility.milliSecsFromStartLocalDate(filter.getCreationDateBefore(),
                    "dd-MMM-yyyy, HH:mm"), 1));
        }
        // Always bound, because both model builders always emit the vendor placeholder; the index
        // advances even when the vendor id is blank.
        stmt.setString(parameterIndex++, filter.getVendorId());
        if (StringUtils.isNotBlank(filter.getStatus())) {
            stmt.setString(parameterIndex++, filter.getStatus());
        }
        // Only a null check here. An empty array binds nothing, which matches the builders
        // emitting no IN clause for it.
        if (null != filter.getStatuses()) {
            for (String status : filter.getStatuses()) {
                stmt.setString(parameterIndex++, status);
            }
        }
        // Skipped for the reconciled model, whose SQL has no pharmacy placeholder. Binding it
        // there would take the index the caller expects for its next value, such as the R join
        // bound or the limit.
        if (withPharmacy && StringUtils.isNotBlank(filter.getPharmacyId())) {
            stmt.setString(parameterIndex++, filter.getPharmacyId());
        }
        // Example: with both dates, one status, a two-entry status list and a pharmacy, starting
        // at 1 this binds indexes 1 to 7 and returns 8.
        return parameterIndex;
    }

    /**
     * Builds only a WHERE clause, for queries that alias order_details_view as odv and the
     * medicine table as pmd. Here the vendor condition is optional, unlike in
     * getOrderAnalyticsModel, and there is no date or pharmacy condition.
     * setOrderAnalyticsSqlQueryParams binds its values.
     */
    public String getOrderAnalyticsCommonFilter(final OrderAnalyticsFilter filter) {
        StringBuilder sb = new StringBuilder();


        sb.append(" where pmd.prescription_id is not null ");
        if (StringUtils.isNotBlank(filter.getVendorId())) {
            sb.append(" and odv.vendor_id=?");
        }
        if (StringUtils.isNotBlank(filter.getStatus())) {
            sb.append("  and odv.status = ? ");
        }


        // One placeholder per status, comma-separated; a null or empty array adds no IN clause.
        if (null != filter.getStatuses() && filter.getStatuses().length > 0) {
            sb.append(" and odv.status in( ");
            String prefix = "";
            for (String status : filter.getStatuses()) {
                sb.append(prefix);
                prefix = ",";
                sb.append("?");
            }
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * Binds in the order getOrderAnalyticsCommonFilter emits: vendor if non-blank, status if
     * non-blank, then each status in the array. Returns the next free index for limit and offset.
     */
    private int setOrderAnalyticsSqlQueryParams(final OrderAnalyticsFilter filter, final PreparedStatement stmt, int parameterIndex) throws SQLException {
        if (StringUtils.isNotBlank(filter.getVendorId())) {
            stmt.setString(parameterIndex++, filter.getVendorId());
        }
        if (StringUtils.isNotBlank(filter.getStatus())) {
            stmt.setString(parameterIndex++, filter.getStatus());
        }
        if (null != filter.getStatuses()) {
            for (String status : filter.getStatuses()) {
                stmt.setString(parameterIndex++, status);
            }
        }
        return parameterIndex;
    }

    /**
     * Maps the bucket type to a MySQL INTERVAL literal. The literal both steps the recursive CTE
     * and computes each bucket's end. Type M with duration 15 yields INTERVAL 15 MINUTE, H yields
     * INTERVAL 1 HOUR, and any other type yields INTERVAL 1 DAY.
     */
    private String getIntervalClause(final AnalyticsFilter filter) {
        int duration = 1; // Default for hourly & daily
        if ("M".equals(filter.getType())) {
            // The duration is read only for type M. It is concatenated into the SQL text as a
            // number, since it sits inside an INTERVAL expression rather than in a placeholder.
            duration = filter.getDuration(); // User-defined minutes
        }
        switch (filter.getType()) {
            case "H":
                return "INTERVAL 1 HOUR";
            case "M":
                return "INTERVAL " + duration + " MINUTE";
            default:
                return "INTERVAL 1 DAY";
        }
    }

    /**
     * Reduces the caller's order-by text to "desc", "asc" or an empty string, matched
     * case-insensitively after trimming. Only those two keywords are ever appended after ORDER BY
     * h.hour_start; anything else, including null, gives the empty string and the database's
     * default ascending order.
     */
    private static String sortDirection(final String orderBy) {
        String direction = StringUtils.trimToEmpty(orderBy);
        if ("desc".equalsIgnoreCase(direction)) {
            return "desc";
        }
        if ("asc".equalsIgnoreCase(direction)) {
            return "asc";
        }
        return "";
    }

    /**
     * Writes the WITH RECURSIVE hours_cte listing bucket start times. For R it is one row holding
     * the bound start timestamp itself. Otherwise it starts at midnight of the start date, since
     * DATE drops the time of day, and keeps adding the interval while the next start is still
     * before midnight after the end date. Example: H over a two-day range gives 48 starts, from
     * 00:00 of the first day to 23:00 of the second. M with duration 15 gives 96 starts per day,
     * and daily gives one per day.
     */
    private void appendDurationWiseFilterStart(final AnalyticsFilter filter, final StringBuilder sb) {
        sb.append(" WITH RECURSIVE hours_cte AS ( ");
        if("R".equals(filter.getType())) {
            sb.append(" SELECT ? AS hour_start ");
        } else {
            // The placeholder here takes the start date. The one in the stop condition below takes
            // the end date, and setDurationWiseFilterStart binds them in that order.
            sb.append(" SELECT CAST(DATE(?) AS DATETIME) AS hour_start ");
            sb.append(" UNION ALL ");
            sb.append(" SELECT date_add(hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
            sb.append(" FROM hours_cte ");
            sb.append(" WHERE date_add(hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") < CAST(date_add(DATE(?), INTERVAL 1 DAY) AS DATETIME) ");
        }
        sb.append(" ) ");
    }

    /**
     * Binds the CTE placeholders: the start timestamp always, and the end timestamp only for non-R
     * types, because the R variant has no stop condition. For R, each report binds the end
     * timestamp itself where its select list and join use it. Both values come from
     * sqlTimestampFromDateStr with pattern dd-MMM-yyyy, HH:mm.
     */
    private int setDurationWiseFilterStart(final AnalyticsFilter filter, final PreparedStatement stmt, int parameterIndex) throws SQLException {
        // The CTE always contains these placeholders. A blank date therefore leaves one unbound,
        // statement execution fails, and the report's catch block returns the empty page.
        if (StringUtils.isNotBlank(filter.getCreationDateAfter())) {
            stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateAfter(),
                    "dd-MMM-yyyy, HH:mm"));
        }
        if(!"R".equals(filter.getType())) {
            if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                        "dd-MMM-yyyy, HH:mm"));
            }
        }
        return parameterIndex;
    }


    /**
     * Doctor queue report. For every bucket it counts orders that have an assignment time and
     * spreads them over 10-second bands of rx_create_assign_time, the seconds from creation to
     * first assignment, ending with a band for 60 seconds and more.
     */
    public DataTableResponse<List<DoctorSLAResponseEntity>> getDoctorQueueTracking(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DataTableResponse<List<DoctorSLAResponseEntity>> result = new DataTableResponse<>();
        List<DoctorSLAResponseEntity> data = new ArrayList<>();
        // The list is attached to the response before querying, so a failure still returns a
        // response whose data list is empty or partly filled.
        result.setData(data);

        StringBuilder sb = new StringBuilder();
        // The SQL is assembled in placeholder order: CTE bounds, the R hour_end value, the model's
        // filter values, the R join bound, then limit and offset. The binding block below follows
        // the same sequence.
        appendDurationWiseFilterStart(filter, sb);
        sb.append(" select ");
        // For R, the single bucket ends at the bound end timestamp. Otherwise a bucket ends at its
        // start plus one interval, so 10:00 becomes 11:00 for H.
        if("R".equals(filter.getType())) {
            sb.append( " ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" as hour_end, h.hour_start, ");
        // The window function runs over the grouped bucket rows before LIMIT. total_count is
        // therefore the number of buckets in the whole range, not in the page, and it feeds
        // recordsTotal.
        sb.append(" COUNT(*) OVER () AS total_count, ");
        // COUNT of a column ignores the all-null row the LEFT JOIN produces for an empty bucket,
        // so such a bucket reports 0 orders rather than 1.
        sb.append(" count(oodv.pharmacy_order_id) as totalOrders, ");
        // Bands are half-open in seconds, so 25.4 falls only in less30. A null or negative
        // rx_create_assign_time matches no band, so band sums can be lower than totalOrders. For
        // an empty bucket every CASE falls to ELSE 0.
        sb.append(" SUM(CASE WHEN rx_create_assign_time >= 0 AND rx_create_assign_time < 10 THEN 1 ELSE 0 END) AS `less10`, ");
        sb.append(" SUM(CASE WHEN rx_create_assign_time >= 10 AND rx_create_assign_time < 20 THEN 1 ELSE 0 END) AS `less20`, ");
        sb.append(" SUM(CASE WHEN rx_create_assign_time >= 20 AND rx_create_assign_time < 30 THEN 1 ELSE 0 END) AS `less30`, ");
        sb.append(" SUM(CASE WHEN rx_create_assign_time >= 30 AND rx_create_assign_time < 40 THEN 1 ELSE 0 END) AS `less40`, ");
        sb.append(" SUM(CASE WHEN rx_create_assign_time >= 40 AND rx_create_assign_time < 50 THEN 1 ELSE 0 END) AS `less50`, ");
        sb.append(" SUM(CASE WHEN rx_create_assign_time >= 50 AND rx_create_assign_time < 60 THEN 1 ELSE 0 END) AS `less60`, ");
        sb.append(" SUM(CASE WHEN rx_create_assign_time >= 60 THEN 1 ELSE 0 END) AS `60plus` ");
        // The LEFT JOIN keeps buckets with no orders, giving one row per bucket across the whole
        // range.
        sb.append(" from hours_cte h LEFT JOIN (  ");
        sb.append(getOrderAnalyticsModel(filter));
        // Extends the model's still-open WHERE clause with one more condition, then closes the
        // derived table as oodv.
        sb.append(" and pmd.assignment_time_millis is not null " +
                ") as oodv  ");
        // Orders are placed by creation time converted to a datetime. BETWEEN includes both ends,
        // so an order created exactly on a bucket boundary matches both neighbouring buckets.
        sb.append(" on from_unixtime(oodv.create_time_millis / 1000) between h.hour_start and ");
        if("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        // One row per bucket start, sorted by bucket start in the sanitized direction.
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start ").append(sortDirection(filter.getOrderBy()));
        // Paging applies only when getAll is false; limit and offset are then bound last.
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            // Index 1 takes the CTE start, and index 2 the CTE end for non-R types.
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            // For R only, the end timestamp fills the hour_end placeholder in the select list
            // next.
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            // Then come the base model's date, vendor, status, status-list and pharmacy values.
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            // For R the end timestamp is bound a second time, for the join's BETWEEN upper bound.
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            // Example for R with both dates and no status or pharmacy: 1 start, 2 hour_end, 3 and
            // 4 creation range, 5 vendor, 6 join end, 7 limit, 8 offset.
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                DoctorSLAResponseEntity entity = DoctorSLAResponseEntity.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalOrders(rs.getLong("totalOrders"))
                        .less10(rs.getLong("less10"))
                        .in10and20(rs.getLong("less20"))
                        .in20and30(rs.getLong("less30"))
                        .in30and40(rs.getLong("less40"))
                        .in40and50(rs.getLong("less50"))
                        .in50and60(rs.getLong("less60"))
                        .more60(rs.getLong("60plus"))
                        .build();
                data.add(entity);
                // Every row carries the same total_count, so each assignment stores the same
                // value. With no rows, this method does not set the total.
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            // No filtering is applied beyond the query itself, so the filtered count equals the
            // total.
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Doctors SLA Search: SQLException: ", e);
        } finally {
            // Result set, statement and connection are closed on every path, including references
            // still null because an earlier step failed.
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }


    /**
     * Cancellation report. It forces the status filter to Canceled and splits each bucket's
     * cancelled orders into three counts: cancelled by vendor, identified by one fixed reason
     * text; cancelled after more than one hold; and cancelled with fewer than two holds.
     */
    public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderCancellationReport(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderCancellationAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderCancellationAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);
        // Override status
        filter.setStatus("Canceled");
        // The status was overridden just above, before the SQL is built, so the model emits its
        // status placeholder and the binder fills it with Canceled. The change remains on the
        // caller's filter object after this method returns.
        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        sb.append(" select ");
        if("R".equals(filter.getType())) {
            sb.append( " ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" as hour_end, h.hour_start, ");

        sb.append(" COUNT(*) OVER () AS total_count, ");
        sb.append(" count(oodv.pharmacy_order_id) as totalCancelledOrders, ");
        // For non-null hold counts and reasons, "above 1" and "below 2" are complementary, so a
        // non-vendor cancellation lands in exactly one of these two columns. Hold_Count 2 counts
        // as post-hold; 0 or 1 counts as no doctor. A null reason fails the <> test and lands in
        // neither.
        sb.append(" SUM(CASE WHEN Hold_Count > 1 and status='Canceled' and hold_or_rejection_reason <> 'Order Canceled By Vendor.' THEN 1 ELSE 0 END) AS `cancelled_post_hold`, ");
        sb.append(" SUM(CASE WHEN Hold_Count < 2 and status='Canceled' and hold_or_rejection_reason <> 'Order Canceled By Vendor.' THEN 1 ELSE 0 END) AS `canceled_no_doctor`, ");
        // Vendor cancellations are recognised solely by this exact reason text. The <> tests above
        // keep them out of the other two columns.
        sb.append(" SUM(CASE WHEN hold_or_rejection_reason = 'Order Canceled By Vendor.' and status='Canceled' THEN 1 ELSE 0 END) AS `cancelled_by_vendor` ");
        sb.append(" from hours_cte h LEFT JOIN ( ");
        sb.append(getOrderAnalyticsModel(filter));
        sb.append(" ) as oodv  ");
        sb.append(" on from_unixtime(oodv.create_time_millis / 1000) between h.hour_start and ");
        if("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start  ").append(sortDirection(filter.getOrderBy()));
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            // Bound in the same order as the doctor queue report: CTE bounds, R hour_end, model
            // values with status Canceled, R join bound, then paging.
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                OrderCancellationAnalyticsResponse entity = OrderCancellationAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalCancelledOrders(rs.getLong("totalCancelledOrders"))
                        .orderCancelledPostHold(rs.getLong("cancelled_post_hold"))
                        .orderCancelledNoDoctor(rs.getLong("canceled_no_doctor"))
                        .orderCancelledByVendor(rs.getLong("cancelled_by_vendor"))
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Orders Cancellation Analaytics Search: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }

    /**
     * Fetches distinct cancellation reasons from cancelled orders within the given period.
     * Uses the same base query from getOrderAnalyticsModel so date range, vendor, and status
     * filters are applied the same way.
     *
     * @param filter the order analytics filter (status will be overridden to "Canceled")
     * @return list of distinct cancellation reasons
     */
    public List<String> getDistinctCancellationReasons(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> reasons = new ArrayList<>();

        // Set before the SQL is built so the model includes its status placeholder; the caller's
        // filter keeps this value afterwards.
        filter.setStatus("Canceled");

        StringBuilder sb = new StringBuilder();
        // The base model becomes a derived table and only its reason column is projected; DISTINCT
        // collapses repeated reasons.
        sb.append(" SELECT DISTINCT oodv.hold_or_rejection_reason AS reason FROM ( ");
        sb.append(getOrderAnalyticsModel(filter));
        sb.append(" ) AS oodv ");
        // Null and whitespace-only reasons are excluded in SQL. The Java check below also drops
        // any value that still comes back blank.
        sb.append(" WHERE oodv.hold_or_rejection_reason IS NOT NULL ");
        sb.append(" AND TRIM(oodv.hold_or_rejection_reason) <> '' ");
        // This alphabetical order becomes the reason_0, reason_1, ... column order and the map
        // order in getOrderCancellationReasonReport.
        sb.append(" ORDER BY oodv.hold_or_rejection_reason ");

        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            // This query has no CTE, so the model's values start at index 1. The returned index is
            // not kept because nothing is bound after the model.
            setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String reason = rs.getString("reason");
                if (StringUtils.isNotBlank(reason)) {
                    reasons.add(reason);
                }
            }
        } catch (Exception e) {
            log.error("get Distinct Cancellation Reasons: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return reasons;
    }

    /**
     * Returns time-period wise cancellation data with individual reason-wise counts.
     * Each OrderCancellationAnalyticsResponse contains a map of reason->count
     * along with the total cancelled orders for the period.
     *
     * @param filter the order analytics filter
     * @return paginated response with per-period reason-wise cancellation counts
     */
    public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderCancellationReasonReport(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderCancellationAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderCancellationAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);

        // First, get distinct reasons within the period
        List<String> reasons = getDistinctCancellationReasons(filter);

        // Override status
        filter.setStatus("Canceled");

        // The reason list was fetched first, on its own connection. It fixes both how many SUM
        // columns are generated and which values they compare against. If it is empty, for example
        // after a failure there, the query yields only the bucket totals.
        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        sb.append(" select ");
        if ("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" as hour_end, h.hour_start, ");
        sb.append(" COUNT(*) OVER () AS total_count, ");
        sb.append(" count(oodv.pharmacy_order_id) as totalCancelledOrders ");

        // Add SUM(CASE) for each distinct reason
        for (int i = 0; i < reasons.size(); i++) {
            // Each reason gets a positional alias and a placeholder rather than inlined text. A
            // two-entry list adds reason_0 and reason_1, and two placeholders that are bound with
            // those entries in list order.
            sb.append(", SUM(CASE WHEN oodv.hold_or_rejection_reason = ? THEN 1 ELSE 0 END) AS `reason_").append(i).append("` ");
        }

        sb.append(" from hours_cte h LEFT JOIN ( ");
        sb.append(getOrderAnalyticsModel(filter));
        sb.append(" ) as oodv  ");
        sb.append(" on from_unixtime(oodv.create_time_millis / 1000) between h.hour_start and ");
        if ("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start  ").append(sortDirection(filter.getOrderBy()));
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }

        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            // The reason placeholders sit in the select list after hour_end. They are therefore
            // bound after the R end timestamp and before the model's values.
            if ("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            // Set reason values for CASE WHEN clauses
            for (String reason : reasons) {
                // Bound in list order, so the value at position i matches column reason_i.
                stmt.setString(parameterIndex++, reason);
            }
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            if ("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // A LinkedHashMap keeps the list's alphabetical order. Each reason maps to its
                // count for this bucket, and a reason absent from the bucket maps to 0.
                Map<String, Long> reasonCounts = new LinkedHashMap<>();
                for (int i = 0; i < reasons.size(); i++) {
                    reasonCounts.put(reasons.get(i), rs.getLong("reason_" + i));
                }
                OrderCancellationAnalyticsResponse entity = OrderCancellationAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalCancelledOrders(rs.getLong("totalCancelledOrders"))
                        .reasonCounts(reasonCounts)
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Orders Cancellation Reason wise Analytics: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }


    /**
     * Timeline report. Per bucket, it counts orders by status and by how long creation-to-approval
     * took, and an outer query adds ratio columns. rx_order_approve_time is in seconds, so the
     * thresholds 120, 180, 240 and 300 are 2, 3, 4 and 5 minutes.
     */
    public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderTimelineCounts(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderCancellationAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderCancellationAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);
        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        // The outer select returns every inner column plus four derived ratios; the inner grouped
        // query is aliased data_set.
        sb.append(" select *,");

        // MySQL division by zero gives NULL, so IFNULL turns a zero denominator into -1. These
        // ratios divide counts by counts: sent_for_consult 6 and Approved 3 give avg_asg_app 2,
        // and Approved 0 gives -1.
        sb.append(" IFNULL( data_set.sent_for_consult/data_set.Rejected , -1) as avg_asg_rej, ");
        sb.append(" IFNULL( data_set.sent_for_consult/data_set.Approved , -1) as avg_asg_app, ");
        sb.append(" IFNULL(data_set.sent_for_consult/(data_set.Approved+data_set.Rejected), -1) as avg_asg_final, ");
        // Average seconds from creation to last update over cancelled orders: two cancellations
        // totalling 600 seconds give 300.
        sb.append(" IFNULL( data_set.total_updation_time/data_set.tot_Canceled, -1) as avg_time_to_cancel ");
        sb.append(" from (select ");
        if("R".equals(filter.getType())) {
            sb.append( " ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" as hour_end, h.hour_start, ");
        sb.append(" count(*) OVER () AS 'total_count', ");
        sb.append(" count(oodv.pharmacy_order_id) as 'totalOrders', ");
        // order_breached counts orders approved more than 180 seconds after creation that were
        // never put on hold; order_breached_hold drops the hold condition. An order approved after
        // 200 seconds with one hold counts only in the second column.
        sb.append(" SUM(case when rx_order_approve_time > 180  and Hold_Count = 0 then 1 else 0 end) as `order_breached`, ");
        sb.append(" SUM(case when rx_order_approve_time > 180 then 1 else 0 end) as `order_breached_hold`, ");
        // The threshold is a placeholder compared with seconds, so customSla is taken in seconds.
        // It is bound after the R hour_end and before the model's values.
        sb.append(" SUM(case when rx_order_approve_time > ?  and Hold_Count = 0 then 1 else 0 end) as `custom_sla`, ");
        // An order counts as sent for consult when a doctor id is set, whatever its status.
        sb.append(" SUM(CASE WHEN doctor_id is not null THEN 1 ELSE 0 END) AS 'sent_for_consult', ");
        sb.append(" SUM(CASE WHEN status = 'Approved' THEN 1 ELSE 0 END) AS 'Approved', ");
        sb.append(" SUM(CASE WHEN status = 'Rejected' THEN 1 ELSE 0 END) AS 'Rejected', ");
        sb.append(" SUM(CASE WHEN status = 'Canceled' THEN 1 ELSE 0 END) AS 'tot_Canceled', ");
        // Adds rx_order_update_time only for cancelled orders, forming the numerator of
        // avg_time_to_cancel.
        sb.append(" SUM(CASE WHEN status = 'Canceled' THEN rx_order_update_time  ELSE 0 END) AS 'total_updation_time', ");
        // Half-open bands in seconds: 150 falls in Slaless3 and 300 in Slamore5. Orders without an
        // approval time have a null duration and fall in no band.
        sb.append(" SUM(CASE WHEN rx_order_approve_time >= 0 AND rx_order_approve_time < 120 THEN 1 ELSE 0 END) AS `Slaless2`, ");
        sb.append(" SUM(CASE WHEN rx_order_approve_time >= 120 AND rx_order_approve_time < 180 THEN 1 ELSE 0 END) AS `Slaless3`, ");
        sb.append(" SUM(CASE WHEN rx_order_approve_time >= 180 AND rx_order_approve_time < 240 THEN 1 ELSE 0 END) AS `Slaless4`, ");
        sb.append(" SUM(CASE WHEN rx_order_approve_time >= 240 AND rx_order_approve_time < 300 THEN 1 ELSE 0 END) AS `Slaless5`, ");
        sb.append(" SUM(CASE WHEN rx_order_approve_time >= 300 THEN 1 ELSE 0 END) AS `Slamore5`, ");
        // Unlike getOrderCancellationReport, these two columns do not exclude vendor
        // cancellations.
        sb.append(" SUM(CASE WHEN Hold_Count > 1 and status='Canceled' THEN 1 ELSE 0 END) AS `cancelled_post_hold`, ");
        sb.append(" SUM(CASE WHEN Hold_Count < 2 and status='Canceled' THEN 1 ELSE 0 END) AS `canceled_no_doctor` ");
        sb.append(" from hours_cte h LEFT JOIN (  ");
        sb.append(getOrderAnalyticsModel(filter));
        sb.append(" ) as oodv  ");
        sb.append(" on from_unixtime(oodv.create_time_millis / 1000) between h.hour_start and ");
        if("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        // The inner query is grouped, sorted and closed as data_set. Paging is appended after it
        // and applies to the outer select.
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start  ")
                .append(sortDirection(filter.getOrderBy())).append(" ) as data_set ");
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            // A null customSla binds 0. custom_sla then counts every hold-free order with a
            // positive creation-to-approval time.
            stmt.setInt(parameterIndex++, null != filter.getCustomSla() ? filter.getCustomSla().intValue() : 0);
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The avg fields receive the outer ratios; a value of -1 means the denominator was
                // zero in that bucket.
                OrderCancellationAnalyticsResponse entity = OrderCancellationAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalOrders(rs.getLong("totalOrders"))
                        .sentForConsult(rs.getLong("sent_for_consult"))
                        .ordersBreached(rs.getLong("order_breached"))
                        .ordersBreachedPostHold(rs.getLong("order_breached_hold"))
                        .approved(rs.getLong("Approved"))
                        .rejected(rs.getLong("Rejected"))
                        .cancelled(rs.getLong("tot_Canceled"))
                        .customSLA(rs.getLong("custom_sla"))
                        .avgAssignedToApprove(rs.getDouble("avg_asg_app"))
                        .avgAssignedToReject(rs.getDouble("avg_asg_rej"))
                        .avgAssignedToApproveReject(rs.getDouble("avg_asg_final"))
                        .avgTimeToCancel(rs.getDouble("avg_time_to_cancel"))
                        .slaLess2M(rs.getLong("Slaless2"))
                        .slaLess3M(rs.getLong("Slaless3"))
                        .slaLess4M(rs.getLong("Slaless4"))
                        .slaLess5M(rs.getLong("Slaless5"))
                        .slaMore5M(rs.getLong("Slamore5"))
                        .orderCancelledPostHold(rs.getLong("cancelled_post_hold"))
                        .orderCancelledNoDoctor(rs.getLong("canceled_no_doctor"))
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Orders Cancellation Analaytics Search: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }

    /**
     * Speed matrix report. Per bucket, the inner query totals status counts and summed durations
     * in seconds, and the outer query divides each sum by its matching count to give average
     * durations. Sums and their counts leave out scheduled orders, those with is_scheduled true.
     * Averages therefore cover only unscheduled orders, while the plain Approved, Rejected and
     * sent_for_consult counts include every order.
     */
    public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderSpeedMatrixCounts(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderCancellationAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderCancellationAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);
        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        sb.append(" select *,");

        // Average wait for assignment is summed creation-to-first-assignment seconds over
        // unscheduled consulted orders. Three such orders taking 30, 60 and 90 seconds give 60.
        sb.append(" IFNULL( data_set.tot_assign_time/data_set.sent_for_consult_timing , -1) as avg_wait_time, ");
        sb.append(" IFNULL( data_set.app_assign_app_time/data_set.Approved_timing , -1) as avg_app_ass_approve, ");
        sb.append(" IFNULL( data_set.app_odr_appr_time/data_set.Approved_timing , -1) as avg_app_odr_approve, ");
        sb.append(" IFNULL( data_set.app_assgn_compl_time/data_set.Approved_timing , -1) as avg_app_ass_comp, ");
        sb.append(" IFNULL( data_set.app_ord_comp_time/data_set.Approved_timing , -1) as avg_app_ord_comp, ");
        sb.append(" IFNULL( data_set.rej_assign_reject_time/data_set.Rejected_timing , -1) as avg_rej_ass_reject, ");
        sb.append(" IFNULL( data_set.rej_odr_rej_time/data_set.Rejected_timing , -1) as avg_rej_odr_reject, ");
        sb.append(" IFNULL( data_set.rej_assgn_compl_time/data_set.Rejected_timing , -1) as avg_rej_ass_comp, ");
        sb.append(" IFNULL( data_set.rej_ord_comp_time/data_set.Rejected_timing , -1) as avg_rej_ord_comp, ");
        sb.append(" IFNULL( data_set.ord_Canceled_time/data_set.tot_Canceled_timing , -1) as avg_canc_ord_comp, ");
        // Combined averages add the approved and rejected sums and divide by the combined count.
        // 300 seconds over 3 approvals plus 100 seconds over 1 rejection give 400 / 4 = 100. A
        // zero combined count yields -1 through IFNULL.
        sb.append(" IFNULL((data_set.app_assign_app_time+data_set.rej_assign_reject_time)/ (data_set.Approved_timing + data_set.Rejected_timing), -1) as avg_ass_final, ");
        sb.append(" IFNULL((data_set.app_odr_appr_time+data_set.rej_odr_rej_time)/ (data_set.Approved_timing + data_set.Rejected_timing), -1) as avg_odr_final, ");
        sb.append(" IFNULL((data_set.app_assgn_compl_time+data_set.rej_assgn_compl_time)/ (data_set.Approved_timing + data_set.Rejected_timing), -1) as avg_ass_comp, ");
        sb.append(" IFNULL((data_set.app_ord_comp_time+data_set.rej_ord_comp_time)/ (data_set.Approved_timing + data_set.Rejected_timing), -1) as avg_odr_comp, ");
        sb.append(" IFNULL( data_set.total_updation_time/data_set.tot_Canceled_timing, -1) as avg_time_to_cancel ");
        sb.append(" from (select ");
        if("R".equals(filter.getType())) {
            sb.append( " ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" as hour_end, h.hour_start, ");
        sb.append(" count(*) OVER () AS 'total_count', ");
        sb.append(" count(oodv.pharmacy_order_id) as 'totalOrders', ");
        sb.append(" SUM(CASE WHEN status = 'Approved' THEN 1 ELSE 0 END) AS 'Approved', ");
        sb.append(" SUM(CASE WHEN status = 'Rejected' THEN 1 ELSE 0 END) AS 'Rejected', ");
        sb.append(" SUM(CASE WHEN status = 'Canceled' THEN 1 ELSE 0 END) AS 'tot_actual_Canceled', ");
        sb.append(" SUM(CASE WHEN doctor_id is not null THEN 1 ELSE 0 END) AS 'sent_for_consult', ");
        // tot_Canceled, mapped to the cancelled field, leaves out vendor cancellations identified
        // by the fixed reason text. An order with a null reason fails the <> test and is left out
        // as well.
        sb.append(" SUM(CASE WHEN status = 'Canceled' and hold_or_rejection_reason <> 'Order Canceled By Vendor.' THEN 1 ELSE 0 END) AS 'tot_Canceled', ");
        // The test "is_scheduled IS FALSE OR IS NULL" treats a missing flag as unscheduled.
        sb.append(" SUM(CASE WHEN status = 'Approved' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN 1 ELSE 0 END) AS 'Approved_timing', ");
        sb.append(" SUM(CASE WHEN status = 'Rejected' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN 1 ELSE 0 END) AS 'Rejected_timing', ");
        sb.append(" SUM(CASE WHEN status = 'Canceled' AND hold_or_rejection_reason <> 'Order Canceled By Vendor.' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN 1 ELSE 0 END) AS 'tot_Canceled_timing', ");
        sb.append(" SUM(CASE WHEN doctor_id IS NOT NULL AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN 1 ELSE 0 END) AS 'sent_for_consult_timing', ");
        // Here a breach is any unscheduled order approved more than 180 seconds after creation,
        // regardless of holds. This differs from order_breached in getOrderTimelineCounts.
        sb.append(" SUM(CASE WHEN rx_order_approve_time > 180 AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN 1 ELSE 0 END) AS `order_breached`, ");
        // Each sum pairs with a *_timing count that has the same conditions, so numerator and
        // denominator cover the same orders, and ELSE 0 keeps excluded orders out of the sum. A
        // matching order with a null duration adds nothing to the sum but still counts in the
        // denominator.
        sb.append("SUM(CASE WHEN doctor_id IS NOT NULL AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_create_assign_time ELSE 0 END) AS 'tot_assign_time', ");
        sb.append("SUM(CASE WHEN status = 'Approved' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_assign_approve_time ELSE 0 END) AS 'app_assign_app_time', ");
        sb.append("SUM(CASE WHEN status = 'Approved' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_order_approve_time ELSE 0 END) AS 'app_odr_appr_time', ");
        sb.append("SUM(CASE WHEN status = 'Approved' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_assign_complete_time ELSE 0 END) AS 'app_assgn_compl_time', ");
        sb.append("SUM(CASE WHEN status = 'Approved' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_order_complete_time ELSE 0 END) AS 'app_ord_comp_time', ");
        sb.append("SUM(CASE WHEN status = 'Rejected' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_assign_update_time ELSE 0 END) AS 'rej_assign_reject_time', ");
        sb.append("SUM(CASE WHEN status = 'Rejected' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_order_update_time ELSE 0 END) AS 'rej_odr_rej_time', ");
        sb.append("SUM(CASE WHEN status = 'Rejected' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_assign_complete_time ELSE 0 END) AS 'rej_assgn_compl_time', ");
        sb.append("SUM(CASE WHEN status = 'Rejected' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_order_complete_time ELSE 0 END) AS 'rej_ord_comp_time', ");
        // Cancelled orders contribute both a creation-to-finish sum, feeding avg_canc_ord_comp,
        // and a creation-to-update sum, feeding avg_time_to_cancel.
        sb.append("SUM(CASE WHEN status = 'Canceled' AND hold_or_rejection_reason <> 'Order Canceled By Vendor.' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_order_complete_time ELSE 0 END) AS 'ord_Canceled_time', ");
        sb.append("SUM(CASE WHEN status = 'Canceled' AND hold_or_rejection_reason <> 'Order Canceled By Vendor.' AND (is_scheduled IS FALSE OR is_scheduled IS NULL) THEN rx_order_update_time ELSE 0 END) AS 'total_updation_time' ");
        sb.append(" from hours_cte h LEFT JOIN ( ");
        sb.append(getOrderAnalyticsModel(filter));
        sb.append(" ) as oodv  ");
        sb.append(" on from_unixtime(oodv.create_time_millis / 1000) between h.hour_start and ");
        if ("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start  ")
                .append(sortDirection(filter.getOrderBy())).append(") as data_set ");
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            // No placeholder sits in this report's select list, so the model's values follow the
            // CTE bounds and the R hour_end directly.
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The avg fields hold the outer ratios in seconds, or -1 where no matching
                // unscheduled order existed in the bucket.
                OrderCancellationAnalyticsResponse entity = OrderCancellationAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalOrders(rs.getLong("totalOrders"))
                        .sentForConsult(rs.getLong("sent_for_consult"))
                        .ordersBreached(rs.getLong("order_breached"))
                        .approved(rs.getLong("Approved"))
                        .rejected(rs.getLong("Rejected"))
                        .cancelled(rs.getLong("tot_Canceled"))
                        .avgWaitTimeAssignment(rs.getDouble("avg_wait_time"))
                        .avgApprovedAssignedToApprove(rs.getDouble("avg_app_ass_approve"))
                        .avgApprovedOrderToApprove(rs.getDouble("avg_app_odr_approve"))
                        .avgApprovedAssignedToComplete(rs.getDouble("avg_app_ass_comp"))
                        .avgApprovedOrderToComplete(rs.getDouble("avg_app_ord_comp"))
                        .avgRejectAssignedToReject(rs.getDouble("avg_rej_ass_reject"))
                        .avgRejectOrderToReject(rs.getDouble("avg_rej_odr_reject"))
                        .avgRejectAssignedToComplete(rs.getDouble("avg_rej_ass_comp"))
                        .avgRejectOrderToComplete(rs.getDouble("avg_rej_ord_comp"))
                        .avgCancelledOrderToComplete(rs.getDouble("avg_canc_ord_comp"))
                        .avgAssignedToFinal(rs.getDouble("avg_ass_final"))
                        .avgOrderToFinal(rs.getDouble("avg_odr_final"))
                        .avgAssignedToComplete(rs.getDouble("avg_ass_comp"))
                        .avgOrderedToComplete(rs.getDouble("avg_odr_comp"))
                        .avgTimeToCancel(rs.getDouble("avg_time_to_cancel"))
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Orders Cancellation Analaytics Search: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }

    /**
     * Call report. Per bucket, it counts reconciled orders from analytics_order_reconciled by
     * status and by exact call count 1 to 4, and sums the total calls. Bucketing uses
     * order_time_millis rather than the prescription creation time.
     */
    public DataTableResponse<List<OrderCallAnalyticsResponse>> prepareOrderCallAnalyticsResponse(final OrderAnalyticsFilter filter){
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderCallAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderCallAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);
        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        sb.append(" select ");
        // The grouped query is wrapped in an outer select * so that paging can be appended after
        // the closing data_set alias.
        sb.append(" * ");
        sb.append(" from (select ");
        if("R".equals(filter.getType())) {
            sb.append( " ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" as hour_end, h.hour_start, ");
        sb.append(" count(*) OVER () AS 'total_count', ");
        // count(rx_id) skips the null row of an empty bucket. The sum of total_call_count is null
        // for such a bucket, and getLong reads it as 0.
        sb.append(" count(rx_id) as total_orders, ");
        sb.append(" sum(oodv.total_call_count) as 'TOTAL_CALLS', ");
        sb.append(" SUM(CASE WHEN status = 'Approved' THEN 1 ELSE 0 END) AS 'Approved', ");
        // Only exact call counts 1 to 4 get a column. An approved order with 5 calls, or with 0,
        // counts in Approved and TOTAL_CALLS but in none of the per-call columns.
        sb.append(" SUM(CASE WHEN (status = 'Approved' and total_call_count=1) THEN 1 ELSE 0 END) AS 'Approved_1_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Approved' and total_call_count=2) THEN 1 ELSE 0 END) AS 'Approved_2_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Approved' and total_call_count=3) THEN 1 ELSE 0 END) AS 'Approved_3_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Approved' and total_call_count=4) THEN 1 ELSE 0 END) AS 'Approved_4_call', ");
        sb.append(" SUM(CASE WHEN status = 'Rejected' THEN 1 ELSE 0 END) AS 'Rejected', ");
        sb.append(" SUM(CASE WHEN (status = 'Rejected' and total_call_count=1) THEN 1 ELSE 0 END) AS 'Rejected_1_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Rejected' and total_call_count=2) THEN 1 ELSE 0 END) AS 'Rejected_2_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Rejected' and total_call_count=3) THEN 1 ELSE 0 END) AS 'Rejected_3_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Rejected' and total_call_count=4) THEN 1 ELSE 0 END) AS 'Rejected_4_call', ");
        sb.append(" SUM(CASE WHEN status = 'Canceled' THEN 1 ELSE 0 END) AS 'Cancelled', ");
        sb.append(" SUM(CASE WHEN (status = 'Canceled' and total_call_count=1) THEN 1 ELSE 0 END) AS 'Canceled_1_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Canceled' and total_call_count=2) THEN 1 ELSE 0 END) AS 'Canceled_2_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Canceled' and total_call_count=3) THEN 1 ELSE 0 END) AS 'Canceled_3_call', ");
        sb.append(" SUM(CASE WHEN (status = 'Canceled' and total_call_count=4) THEN 1 ELSE 0 END) AS 'Canceled_4_call', ");
        sb.append(" SUM(CASE WHEN status = 'Draft' THEN 1 ELSE 0 END) AS 'Draft', ");
        sb.append(" SUM(CASE WHEN status = 'Hold' THEN 1 ELSE 0 END) AS 'Hold' ");
        // getOrderReconciledAnalyticsModel returns "hours_cte h LEFT JOIN (SELECT ..." with its
        // WHERE still open. " from " is written first, and the derived table is closed here as
        // oodv.
        sb.append(" from ");
        sb.append(getOrderReconciledAnalyticsModel(filter));
        sb.append(" ) as oodv ");
        // Joins on the reconciled order time, inclusive at both ends like the other reports.
        sb.append(" on from_unixtime(oodv.order_time_millis / 1000) between h.hour_start and ");
        if("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start  ")
                .append(sortDirection(filter.getOrderBy())).append(" ) as data_set ");
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            // withPharmacy is false because the reconciled model has no pharmacy placeholder. The
            // next index therefore goes to the R join bound or to the limit.
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex, false);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                OrderCallAnalyticsResponse entity = OrderCallAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalOrders(rs.getLong("total_orders"))
                        .totalCalls(rs.getLong("TOTAL_CALLS"))
                        .totalApproved(rs.getLong("Approved"))
                        .totalRejected(rs.getLong("Rejected"))
                        .totalCancelled(rs.getLong("Cancelled"))
                        .approved1Call(rs.getLong("Approved_1_call"))
                        .approved2Call(rs.getLong("Approved_2_call"))
                        .approved3Call(rs.getLong("Approved_3_call"))
                        .approved4Call(rs.getLong("Approved_4_call"))
                        .rejected1Call(rs.getLong("Rejected_1_call"))
                        .rejected2Call(rs.getLong("Rejected_2_call"))
                        .rejected3Call(rs.getLong("Rejected_3_call"))
                        .rejected4Call(rs.getLong("Rejected_4_call"))
                        .cancelled1Call(rs.getLong("Canceled_1_call"))
                        .cancelled2Call(rs.getLong("Canceled_2_call"))
                        .cancelled3Call(rs.getLong("Canceled_3_call"))
                        .cancelled4Call(rs.getLong("Canceled_4_call"))
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Call Details Analytics Search: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }

    /**
     * Rejection reason report. Per bucket, it counts orders by a fixed set of
     * hold_or_rejection_reason texts. No status is forced, so the counts cover whatever statuses
     * the filter allows, and orders with any other reason count only in totalOrders.
     */
    public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderRejectionDetails(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderCancellationAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderCancellationAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);
        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        sb.append(" select ");
        if("R".equals(filter.getType())) {
            sb.append( " ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" as hour_end, h.hour_start, ");
        sb.append(" count(*) OVER () AS 'total_count', ");
        sb.append(" count(oodv.pharmacy_order_id) as 'totalOrders', ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Patient Safety Concerns' THEN 1 ELSE 0 END) AS `Patient_Safety_Concerns`, ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Physical visit required' THEN 1 ELSE 0 END) AS `Physical_visit_required`, ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Language barrier during consultation' THEN 1 ELSE 0 END) AS `Language_barrier_during_consultation`, ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Patient wants to cancel the order' THEN 1 ELSE 0 END) AS `Patient_wants_to_cancel_the_order`, ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Incomplete or incorrect information from patient' THEN 1 ELSE 0 END) AS `Incomplete_or_incorrect_information_from_patient`, ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Provisional Diagnosis does not match Rx order' THEN 1 ELSE 0 END) AS `Provisional_Diagnosis_does_not_match_Rx_order`, ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Call not answered' THEN 1 ELSE 0 END) AS `Call_not_answered`, ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Order Canceled By Vendor.' THEN 1 ELSE 0 END) AS `Order_Canceled_By_Vendor`, ");
        sb.append("SUM(CASE WHEN hold_or_rejection_reason='Doctors are unavailable to serve the order' THEN 1 ELSE 0 END) AS `Doctors_are_unavailable_to_serve_the_order` ");

        sb.append(" from hours_cte h LEFT JOIN (  ");
        sb.append(getOrderAnalyticsModel(filter));
        // Appends a non-null creation time to the model's open WHERE clause before closing the
        // derived table.
        sb.append(" and pmd.create_time_millis is not null " +
                ") as oodv  ");
        sb.append(" on from_unixtime(oodv.create_time_millis / 1000) between h.hour_start and ");
        if ("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start  ").append(sortDirection(filter.getOrderBy()));
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            if ("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            if ("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // totalCancelledOrders receives the count of every order in the bucket, not only
                // cancelled ones.
                OrderCancellationAnalyticsResponse entity = OrderCancellationAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalCancelledOrders(rs.getLong("totalOrders"))
                        .patientSafetyConcerns(rs.getLong("Patient_Safety_Concerns"))
                        .physicalVisitRequired(rs.getLong("Physical_visit_required"))
                        .languageBarrierDuringConsultation(rs.getLong("Language_barrier_during_consultation"))
                        .patientWantsToCancelTheOrder(rs.getLong("Patient_wants_to_cancel_the_order"))
                        .incompleteOrIncorrectInformationFromPatient(rs.getLong("Incomplete_or_incorrect_information_from_patient"))
                        .provisionalDiagnosisDoesNotMatchRxOrder(rs.getLong("Provisional_Diagnosis_does_not_match_Rx_order"))
                        .callNotAnswered(rs.getLong("Call_not_answered"))
                        .orderCanceledByVendor(rs.getLong("Order_Canceled_By_Vendor"))
                        .doctorsAreUnavailableToServeTheOrder(rs.getLong("Doctors_are_unavailable_to_serve_the_order"))
                        .build();

                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Orders Cancellation Reasons Analytics: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }

    /**
     * Language report. Per bucket, it counts orders whose hold or rejection reason equals the
     * language-barrier text, split by reject_reason_language after trimming and lower-casing.
     * Languages outside the listed ones, and null languages, count only in totalOrders.
     */
    public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getLanguageRejectionDetails(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderCancellationAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderCancellationAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);
        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        sb.append(" SELECT ");
        if ("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" DATE_ADD(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" AS hour_end, h.hour_start, ");

        sb.append(" COUNT(*) OVER () AS total_count, ");
        sb.append(" COUNT(oodv.pharmacy_order_id) AS totalOrders, ");

        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'kannada' THEN 1 ELSE 0 END) AS Kannada, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'malayalam' THEN 1 ELSE 0 END) AS Malayalam, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'marathi' THEN 1 ELSE 0 END) AS Marathi, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'telugu' THEN 1 ELSE 0 END) AS Telugu, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'tamil' THEN 1 ELSE 0 END) AS Tamil, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'bengali' THEN 1 ELSE 0 END) AS Bengali, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'gujarati' THEN 1 ELSE 0 END) AS Gujarati, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'odia' THEN 1 ELSE 0 END) AS Odia, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_reason_language)) = 'other' THEN 1 ELSE 0 END) AS Other ");

        sb.append(" FROM hours_cte h LEFT JOIN ( ");
        // Two nested derived tables. base_orders is the model plus a non-null creation time. The
        // outer SELECT * keeps only rows with the language-barrier reason before the result
        // becomes oodv for the join.
        sb.append(" SELECT * FROM (");
        sb.append(getOrderAnalyticsModel(filter)); // fetch all columns
        sb.append(" AND pmd.create_time_millis IS NOT NULL) AS base_orders ");
        sb.append(" WHERE hold_or_rejection_reason = 'language barrier during consultation' ");
        // The reason filter sits inside oodv, so buckets without matching orders still appear
        // through the LEFT JOIN with zero counts.
        sb.append(") AS oodv ON FROM_UNIXTIME(oodv.create_time_millis / 1000) BETWEEN h.hour_start AND ");
        if ("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" DATE_ADD(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start ").append(sortDirection(filter.getOrderBy()));
        if (!filter.getAll()) {
            sb.append(" LIMIT ? OFFSET ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            if ("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            // The nesting adds no placeholders, so binding follows the same order as the other
            // bucket reports.
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            if ("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                OrderCancellationAnalyticsResponse entity = OrderCancellationAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalCancelledOrders(rs.getLong("totalOrders"))
                        .kannada(rs.getLong("Kannada"))
                        .malayalam(rs.getLong("Malayalam"))
                        .marathi(rs.getLong("Marathi"))
                        .telugu(rs.getLong("Telugu"))
                        .tamil(rs.getLong("Tamil"))
                        .bengali(rs.getLong("Bengali"))
                        .gujarati(rs.getLong("Gujarati"))
                        .odia(rs.getLong("Odia"))
                        .other(rs.getLong("Other"))
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Language Cancellation Reasons Analytics: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;

    }

    /**
     * Patient reason report. Per bucket, it keeps orders whose hold or rejection reason is one of
     * two texts and counts them by reject_patient_reason. Each column sums the rows whose trimmed,
     * lower-cased reason equals its literal.
     */
    public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getPatientRejectionDetails(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderCancellationAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderCancellationAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);
        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        sb.append(" SELECT ");
        if ("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" DATE_ADD(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" AS hour_end, h.hour_start, ");

        sb.append(" COUNT(*) OVER () AS total_count, ");
        sb.append(" COUNT(oodv.pharmacy_order_id) AS totalOrders, ");

        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Delayed delivery' THEN 1 ELSE 0 END) AS Delayed_delivery, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Order placed by mistake' THEN 1 ELSE 0 END) AS Order_placed_by_mistake, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Ordered wrong medicine' THEN 1 ELSE 0 END) AS Ordered_wrong_medicine, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Patient refused for doctor consultation' THEN 1 ELSE 0 END) AS Patient_refused_for_doctor_consultation, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Order placed by someone else' THEN 1 ELSE 0 END) AS Order_placed_by_someone_else, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Order placed for someone else' THEN 1 ELSE 0 END) AS Order_placed_for_someone_else, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Discount issue after placing order' THEN 1 ELSE 0 END) AS Discount_issue_after_placing_order, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Already bought medicine/Ordered offline' THEN 1 ELSE 0 END) AS Already_bought_medicine_Ordered_offline, ");

        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Super Specialist Medicine' THEN 1 ELSE 0 END) AS super_Specialist_Medicine, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'H1 Medicine' THEN 1 ELSE 0 END) AS H1_Medicine, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Hormonal Medicine' THEN 1 ELSE 0 END) AS Hormonal_Medicine, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Steroidal Medicine' THEN 1 ELSE 0 END) AS Steroidal_Medicine, ");

        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Age Below 2 Years' THEN 1 ELSE 0 END) AS Age_Below_2_Years, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Age Between 2 and 4 Years' THEN 1 ELSE 0 END) AS Age_Between_2_4_Years, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Age 4 and Above' THEN 1 ELSE 0 END) AS Age_4_and_Above, ");
        sb.append("SUM(CASE WHEN LOWER(TRIM(reject_patient_reason)) = 'Self-Medication' THEN 1 ELSE 0 END) AS Self_Medication ");

        sb.append(" FROM hours_cte h LEFT JOIN ( ");
        sb.append(" SELECT * FROM (");
        sb.append(getOrderAnalyticsModel(filter)); // fetch all columns
        sb.append(" AND pmd.create_time_millis IS NOT NULL) AS base_orders ");
        // The OR needs no parentheses because it is the only condition in this WHERE; adding
        // another condition would require them.
        sb.append(" WHERE hold_or_rejection_reason = 'Patient wants to cancel the order' or hold_or_rejection_reason = 'Patient Safety Concerns' ");
        sb.append(") AS oodv ON FROM_UNIXTIME(oodv.create_time_millis / 1000) BETWEEN h.hour_start AND ");
        if ("R".equals(filter.getType())) {
            sb.append(" ? ");
        } else {
            sb.append(" DATE_ADD(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start ").append(sortDirection(filter.getOrderBy()));
        if (!filter.getAll()) {
            sb.append(" LIMIT ? OFFSET ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            if ("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            if ("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                OrderCancellationAnalyticsResponse entity = OrderCancellationAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalCancelledOrders(rs.getLong("totalOrders"))
                        .delayedDelivery(rs.getLong("Delayed_delivery"))
                        .orderPlacedByMistake(rs.getLong("Order_placed_by_mistake"))
                        .orderedWrongMedicine(rs.getLong("Ordered_wrong_medicine"))
                        .patientRefusedForDoctorConsultation(rs.getLong("Patient_refused_for_doctor_consultation"))
                        .orderPlacedBySomeoneElse(rs.getLong("Order_placed_by_someone_else"))
                        .orderPlacedForSomeoneElse(rs.getLong("Order_placed_for_someone_else"))
                        .discountIssueAfterPlacingOrder(rs.getLong("Discount_issue_after_placing_order"))
                        .alreadyBoughtMedicineOrderedOffline(rs.getLong("Already_bought_medicine_Ordered_offline"))
                        .superSpecialistMedicine(rs.getLong("super_Specialist_Medicine"))
                        .h1Medicine(rs.getLong("H1_Medicine"))
                        .hormonalMedicine(rs.getLong("Hormonal_Medicine"))
                        .steroidalMedicine(rs.getLong("Steroidal_Medicine"))
                        .ageBelow2Years(rs.getLong("Age_Below_2_Years"))
                        .ageBetween2To4Years(rs.getLong("Age_Between_2_4_Years"))
                        .age4AndAbove(rs.getLong("Age_4_and_Above"))
                        .selfMedication(rs.getLong("Self_Medication"))
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Language Cancellation Reasons Analytics: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }


    /**
     * SKU rejection report. It counts rejected medicine lines rather than orders: every
     * prescription_medicine_details row with is_rejected = 1 that joins to an order becomes one
     * row of oodv. An order with two rejected medicines adds 2 to totalOrders.
     */
    public DataTableResponse<List<OrderSkuRejectedAnalyticsResponse>> getSKURejectionReport(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderSkuRejectedAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderSkuRejectedAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);

        StringBuilder sb = new StringBuilder();
        appendDurationWiseFilterStart(filter, sb);
        // As in the other reports, the "R" bucket ends at the bound end timestamp; other types end
        // one interval after the bucket start.
        sb.append(" select ");
        if("R".equals(filter.getType())) {
            sb.append( " ? ");
        } else {
            sb.append(" date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(")");
        }
        sb.append(" as hour_end, h.hour_start, ");
        sb.append(" count(*) OVER () AS 'total_count', ");
        sb.append(" count(oodv.pharmacy_order_id) as 'totalOrders', ");
        sb.append(" SUM(case when rejection_reason = 'Patient Safety Concerns' then 1 else 0 end) as `patient_safety_concern`, ");
        sb.append(" SUM(case when rejection_reason = 'Incomplete or incorrect information from patient' then 1 else 0 end) as `incomplete_info`, ");
        sb.append(" SUM(case when rejection_reason = 'Medicine not permitted' then 1 else 0 end) as `not_permitted`, ");
        sb.append(" SUM(case when rejection_reason = 'Provisional Diagnosis does not match Rx order' then 1 else 0 end) as `diagnosis_not_matched` ");
        // The inner derived table joins medicine lines to the base model on prescription_id =
        // rx_id. The inner join drops orders that have no rejected line.
        sb.append(" from hours_cte h left JOIN ( select odv.pharmacy_order_id, odv.create_time_millis, pmmd.prescription_id, pmmd.rejection_reason, pmmd.medicine_name from prescription_medicine_details pmmd  ");
        sb.append(" inner join ( ");
        sb.append(getOrderAnalyticsModel(filter));
        sb.append(" ) as odv  ");
        sb.append(" on pmmd.prescription_id = odv.rx_id and pmmd.is_rejected = 1 ");
        sb.append(" ) as oodv  ");
        // Here the AND is written inside each branch rather than before it; the placeholder order
        // is unchanged.
        sb.append(" on from_unixtime(oodv.create_time_millis / 1000) between h.hour_start ");
        if("R".equals(filter.getType())) {
            sb.append(" AND ? ");
        } else {
            sb.append(" AND date_add(h.hour_start, ")
                    .append(getIntervalClause(filter))
                    .append(") ");
        }
        sb.append(" GROUP BY h.hour_start ORDER BY h.hour_start  ").append(sortDirection(filter.getOrderBy()));
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            // For "R" the end timestamp is bound for hour_end and again for the join's upper bound.
            parameterIndex = setDurationWiseFilterStart(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            parameterIndex = setOrderModelSqlQueryParams(filter, stmt, parameterIndex);
            if("R".equals(filter.getType())) {
                if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                    stmt.setTimestamp(parameterIndex++, DateTimeUtility.sqlTimestampFromDateStr(filter.getCreationDateBefore(),
                            "dd-MMM-yyyy, HH:mm"));
                }
            }
            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The four reason counts are read with getString, so they reach the response as
                // text even though they are numbers in SQL.
                OrderSkuRejectedAnalyticsResponse entity = OrderSkuRejectedAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getTimestamp("hour_start"))
                        .orderReceivedEndDate(rs.getTimestamp("hour_end"))
                        .totalCancelledOrders(rs.getLong("totalOrders"))
                        .patientSafetyConcerns(rs.getString("patient_safety_concern"))
                        .incompleteOrIncorrectInformationFromPatient(rs.getString("incomplete_info"))
                        .medicineNotPermitted(rs.getString("not_permitted"))
                        .provisionalDiagnosisDoesNotMatchRxOrder(rs.getString("diagnosis_not_matched"))
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Orders Cancellation Analytics Search: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }

    /**
     * Medicine-wise SKU rejection detail report.
     * Returns one row per prescription that has rejected medicines in
     * {@code prescription_medicine_details} (where {@code is_rejected = 1}), with the
     * rejected medicines and their rejection reasons concatenated, newest order first.
     *
     * @param filter vendor, status and paging filter
     */
    public DataTableResponse<List<OrderSkuRejectedAnalyticsResponse>> getSKURejectionReportMedicineWise(final OrderAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DataTableResponse<List<OrderSkuRejectedAnalyticsResponse>> result = new DataTableResponse<>();
        List<OrderSkuRejectedAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);
        StringBuilder sb = new StringBuilder();
        // rmd holds one row per prescription: its rejected medicine lines joined to
        // order_details_view, filtered by getOrderAnalyticsCommonFilter and is_rejected = 1.
        sb.append(" with rmd as ( ");
        // Medicines are concatenated as name@@reason pairs separated by ||. Lines M1 with reason
        // R1 and M2 with R2 give "M1@@R1||M2@@R2", and rejected_reasons "R1||R2".
        sb.append(" select pmd.prescription_id, group_concat(concat(pmd.medicine_name,'@@',pmd.rejection_reason) SEPARATOR '||') as rejected_medicines, group_concat(pmd.rejection_reason SEPARATOR '||') as rejected_reasons,");
        sb.append(" odv.pharmacy_order_id, odv.status, from_unixtime(odv.order_time_millis/1000) as ordered_on, odv.Doctor  ");
        sb.append(" from prescription_medicine_details pmd ");
        sb.append(" inner join order_details_view odv on pmd.prescription_id = odv.rx_id ");
        // The shared filter supplies the WHERE with its optional vendor and status conditions, and
        // the is_rejected condition is appended with "and".
        sb.append(getOrderAnalyticsCommonFilter(filter));
        sb.append(" and pmd.is_rejected = 1  ");
        sb.append(" group by pmd.prescription_id ), ");
        // total_count counts the grouped prescriptions before paging and is attached to every row
        // by a scalar subquery.
        sb.append(" total_count as (select count(*) as count from rmd),");
        sb.append(" paginated_result as (select *,row_number() over (order by rmd.ordered_on desc) as row_num from rmd  ) ");
        // Newest order first. prescription_id breaks ties, so pages stay consistent between rows
        // with equal order times.
        sb.append(" select *,(select count from total_count) as total_count from paginated_result order by ordered_on desc, prescription_id ");

        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            // This query has no CTE or select-list placeholders, so the filter values start at
            // index 1 and are followed by limit and offset.
            parameterIndex = setOrderAnalyticsSqlQueryParams(filter, stmt, parameterIndex);

            if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                OrderSkuRejectedAnalyticsResponse entity = OrderSkuRejectedAnalyticsResponse.builder()
                        .orderReceivedStartDate(rs.getDate("ordered_on"))
                        .doctor(rs.getString("doctor"))
                        .orderId(rs.getString("pharmacy_order_id"))
                        .rxId(rs.getString("prescription_id"))
                        .status(rs.getString("status"))
                        .rejectedMedicines(rs.getString("rejected_medicines"))
                        .rejectedReasons(rs.getString("rejected_reasons"))
                        .build();
                data.add(entity);
                result.setRecordsTotal(rs.getLong("total_count"));
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Orders Cancellation Analaytics Search: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }

    /**
     * Returns the doctor status audit entries recorded within the given period, oldest first.
     *
     * @param filter
     * @return
     */
    public List<DoctorActiveStatusVO> getAvailableDoctorDetails(final DoctorAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DoctorActiveStatusVO> data = new ArrayList<>();

        String AVAILABLE_TEXT = filter.getIsAsync() ? "A" : "LOGIN";
        StringBuilder sb = new StringBuilder();
        // Joins each audit row to its doctor to get the name. Both time-bound placeholders are
        // always in the SQL, so a blank date leaves one unbound and the query fails into the
        // catch, returning an empty list.
        sb.append(" SELECT ads.id,ads.STATUS_ACTION,")
                .append("ads.doctor_id,ads.vendor_id,ads.last_activity_time_millis,ads.timeMIllis,ads.`action`, ")
                .append(" d.first_name ,d.last_name FROM aud_doctor_status ads ")
                .append(" inner join doctors d on d.id = ads.doctor_id ")
                .append(" where ads.timeMIllis >= ? ")
                .append(" and ads.timeMIllis <= ? ");
        if (StringUtils.isNotBlank(filter.getVendorId())) {
            sb.append(" and ads.vendor_id = ? ");
        }
        sb.append("  order by ads.timeMIllis asc");
        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            // Unlike setOrderModelSqlQueryParams, this converts with milliSecsFromDateString and
            // shifts the lower bound with addDaysToMilliseconds and -1. The upper bound is
            // converted the same way but not shifted.
            if (StringUtils.isNotBlank(filter.getCreationDateAfter())) {
                stmt.setLong(parameterIndex++, DateTimeUtility.addDaysToMilliseconds(
                        DateTimeUtility.milliSecsFromDateString(filter.getCreationDateAfter(),
                        "dd-MMM-yyyy, HH:mm"), -1));
            }
            if (StringUtils.isNotBlank(filter.getCreationDateBefore())) {
                stmt.setLong(parameterIndex++, DateTimeUtility.milliSecsFromDateString(filter.getCreationDateBefore(),
                        "dd-MMM-yyyy, HH:mm"));
            }
            // The vendor is bound last, matching its optional condition after the time bounds.
            if (StringUtils.isNotBlank(filter.getVendorId())) {
                stmt.setString(parameterIndex++, filter.getVendorId());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                DoctorActiveStatusVO entity = DoctorActiveStatusVO.builder()
                        .id(rs.getInt("ads.id"))
                        .statusAction(rs.getString("ads.STATUS_ACTION"))
                        .doctorId(rs.getString("ads.doctor_id"))
                        .vendorId(rs.getString("ads.vendor_id"))
                        .lastActivityTimeMS(rs.getLong("ads.last_activity_time_millis"))
                        .timeMillis(rs.getLong("ads.timeMIllis"))
                        .action(rs.getString("ads.action"))
                        .firstName(rs.getString("d.first_name"))
                        .lastName(rs.getString("d.last_name"))
                        .build();
                data.add(entity);
            }
        } catch (Exception e) {
            log.error("get Available Doctors: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return data;
    }


    /**
     * Gets the currently available doctor details based on the provided filter.
     *
     * @param filter The filter criteria to apply.
     * @return A page of available doctors.
     */
    public DataTableResponse<List<DoctorAnalyticsResponse>> getCurrentlyAvailableDoctorDetails(final DoctorAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DataTableResponse<List<DoctorAnalyticsResponse>> result = new DataTableResponse<>();
        List<DoctorAnalyticsResponse> data = new ArrayList<>();
        result.setData(data);

        StringBuilder sb = new StringBuilder();

        // Lists current rows of doctor_active_status with the doctor's full name and email; das.*
        // supplies the break, action and on_order columns read below.
        sb.append("select das.*, CONCAT(d.first_name, ' ', d.last_name) as name, d.email ");
        sb.append("from doctor_active_status das, doctors d where das.doctor_id  = d.id ");

        // A single vendor id and a vendor list may both be set. They are ANDed, so with both only
        // the single vendor's rows are returned, and only if that vendor is also in the list.
        if (StringUtils.isNotBlank(filter.getVendorId())) {
                sb.append("and das.vendor_id = ? ");
        }
        if (CollectionUtils.isNotEmpty(filter.getVendorIds())) {
                // One placeholder per list entry: three vendor ids give "in ( ?, ?, ? )".
                sb.append("AND das.vendor_id in ( ");
                boolean first = true;
                for (String vendorId : filter.getVendorIds()) {
                    if (first) {
                        sb.append("?");
                        first = false;
                    } else {
                        sb.append(", ?");
                    }
                }
                sb.append(" ) ");
        }

        // Paging applies when getAll is false. getCurrentlyAvailableDoctorsCount repeats the same
        // filters to obtain the total.
        if (!filter.getAll()) {
            sb.append(" limit ? offset ?");
        }

        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;
            if (StringUtils.isNotBlank(filter.getVendorId())) {
                    stmt.setString(parameterIndex++, filter.getVendorId());
            }
            if (CollectionUtils.isNotEmpty(filter.getVendorIds())){
                    for (String vendorId1 : filter.getVendorIds()){
                    stmt.setString(parameterIndex++, vendorId1);
            }
            }
             if (!filter.getAll()) {
                stmt.setInt(parameterIndex++, filter.getLimit());
                stmt.setInt(parameterIndex++, filter.getOffset());
            }
            rs = stmt.executeQuery();

            while (rs.next()) {
                // Null break or timestamp columns read through getLong become 0, and a null
                // on_order read through getBoolean becomes false.
                DoctorAnalyticsResponse entity = DoctorAnalyticsResponse.builder()
                        .doctorId(rs.getString("doctor_id"))
                        .name(rs.getString("name"))
                        .vendor(rs.getString("vendor_id"))
                        .email(rs.getString("email"))
                        .breakEndTimeMillis(rs.getLong("break_end_time_millis"))
                        .breakStartTimeMillis(rs.getLong("break_start_time_millis"))
                        .breakReason(rs.getString("break_reason"))
                        .action(rs.getString("action"))
                        .lastRxAcceptedTimeMillis(rs.getLong("last_rx_accepted_time_millis"))
                        .onOrder(rs.getBoolean("on_order"))
                        .build();

                data.add(entity);
            }
            // With paging, the total comes from a separate count query that opens its own
            // connection while this one is still held. Without paging, the number of rows returned
            // is the total.
            if (!filter.getAll()) {
            result.setRecordsTotal(getCurrentlyAvailableDoctorsCount(filter));
            } else {
                result.setRecordsTotal((long) data.size());
            }
            result.setRecordsFiltered(result.getRecordsTotal());
        } catch (Exception e) {
            log.error("get Current Available Doctors: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        return result;
    }
    /**  Get Currently Available Doctors Count
     * @param filter
     * @return
     */
    private long getCurrentlyAvailableDoctorsCount(final DoctorAnalyticsFilter filter) {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;


        StringBuilder sb = new StringBuilder();


        // Same FROM and WHERE as the listing query, without paging, so the count matches the
        // unpaged list.
        sb.append("select count(*) as rownum ");
        sb.append("from doctor_active_status das, doctors d where das.doctor_id  = d.id ");


        if (StringUtils.isNotBlank(filter.getVendorId())) {
            sb.append("and das.vendor_id = ? ");
        }

        if (CollectionUtils.isNotEmpty(filter.getVendorIds())) {
            sb.append("AND das.vendor_id in ( ");
            boolean first = true;
            for (String vendorId : filter.getVendorIds()) {
                if (first) {
                    sb.append("?");
                    first = false;
                } else {
                    sb.append(", ?");
                }
            }
            sb.append(" ) ");
        }

        try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());
            int parameterIndex = 1;


            // Bound in the same order as the listing query: the single vendor, then each list
            // entry.
            if (StringUtils.isNotBlank(filter.getVendorId())) {
                stmt.setString(parameterIndex++, filter.getVendorId());
            }

            if (CollectionUtils.isNotEmpty(filter.getVendorIds())) {
                for (String vendorId1 : filter.getVendorIds()) {
                    stmt.setString(parameterIndex++, vendorId1);
                }
            }

            rs = stmt.executeQuery();

            // count(*) returns one row, and its value is the total.
            if (rs.next()) {
                return rs.getLong("rownum");
            }
        } catch (Exception e) {
            log.error("get Current Available Doctors count: SQLException: ", e);
        } finally {
            close(rs);
            close(stmt);
            close(connection);
        }
        // Reached when the query failed, which is logged, or returned no row; the caller then
        // reports a total of 0.
        return 0L;
    }

}

package com.cyralor.onerx.service.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

/**
 * Repository reading changed call_audit rows in the OneRx platform.
 * <p>
 * Rows are returned page by page as ordered column maps, using a native
 * query over the {@code call_audit} table.
 * </p>
 */

@Repository(CallAuditChangeRepository.BEAN_NAME)
public class CallAuditChangeRepository extends BaseSqlRepository {

    /**
     * Bean name used for Spring component registration and injection.
     */
    public static final String BEAN_NAME = "callAuditChangeRepository";

    /**
     * Ordered column list returned on each row.
     */
    public static final List<String> COLUMNS = Collections.unmodifiableList(Arrays.asList(
            "id", "call_uuid", "vendor_id", "prescription_id", "doctor_id",
            "pharmacy_order_id", "init_time_millis", "update_time_millis",
            "call_start_time", "call_end_time", "source", "duration",
            "status", "disconnected_by", "failure_reason", "calling_partner"));

    /**
     * This is the keyset condition: a row qualifies if it has a later update_time_millis, or the
     * same time and a larger id. Rows sharing a timestamp are therefore neither skipped nor
     * repeated across pages. The ORDER BY must keep this same (time, id) order.
     */
    static final String SQL = "SELECT " + String.join(", ", COLUMNS)
            + " FROM call_audit"
            + " WHERE update_time_millis <= :toInclusive"
            + " AND (update_time_millis > :afterTime"
            + "      OR (update_time_millis = :afterTime AND id > :afterId))"
            + " ORDER BY update_time_millis, id";

    /**
     * Return a page of call_audit rows that changed after
     * {@code (afterTime, afterId)} and up to {@code toInclusive}, oldest first.
     *
     * Pagination is keyset on {@code (update_time_millis, id)}; a null
     * {@code afterId} is treated as an empty string. Each row is returned
     * as a map keyed by {@link #COLUMNS} in order.
     */
    public List<Map<String, Object>> page(final long toInclusive,
                                            final long afterTime,
                                            final String afterId,
                                            final int limit) {
        Query query = this.entityManager.createNativeQuery(SQL);
        query.setParameter("toInclusive", toInclusive);
        query.setParameter("afterTime", afterTime);
        // A null afterId is bound as an empty string, because comparing id > NULL in SQL matches
        // no row.
        query.setParameter("afterId", afterId == null ? "" : afterId);
        // limit caps the page size. The next call passes the last row's update_time_millis and id
        // as the new cursor.
        query.setMaxResults(limit);

        List<Object[]> rows = query.getResultList();
        List<Map<String, Object>> out = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < COLUMNS.size(); i++) {
                // A row shorter than COLUMNS gets null for each missing column. Keys always follow
                // COLUMNS order.
                m.put(COLUMNS.get(i), i < row.length ? row[i] : null);
            }
            out.add(m);
        }
        return out;
    }

}

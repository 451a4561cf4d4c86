/*
 * Loads dashboard call-summary data through three native SQL lookups: prescriptions for a set of
 * doctors from a start time, call audit rows for a set of prescriptions, and transcription
 * compliance rows for a set of audit ids. Each public method gives chunked() a fetch function that
 * builds and runs one query per slice of ids, and a mapper that turns one Object[] row into a
 * builder-made row object. run() applies the timeout hint just before execution. The column order
 * in each SELECT string must match the array indices its mapper reads.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.pojo.dashboard.CallSummaryAuditRow;
import com.cyralor.onerx.service.pojo.dashboard.CallSummaryCallRow;
import com.cyralor.onerx.service.pojo.dashboard.CallSummaryPrescriptionRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.persistence.Query;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * Read-only native SQL projections of prescriptions (scoped by doctor ids), call audits and
 * transcription compliance scores. Every query runs with a 10s timeout and IN lists are chunked.
 */
@Repository(DoctorCallSummarySqlRepository.BEAN_NAME)
public class DoctorCallSummarySqlRepository extends BaseSqlRepository {
    private static final Logger log = LogManager.getLogger(DoctorCallSummarySqlRepository.class);

    public static final String BEAN_NAME = "doctorCallSummarySqlRepository";

    /**
     * Largest number of ids bound to one IN list; 2,500 ids are sent as three queries of 1,000,
     * 1,000 and 500.
     */
    static final int CHUNK = 1000;
    /**
     * The JPA spec reads the query timeout hint in milliseconds, so this is ten seconds for each
     * chunk's query, not for a whole method call.
     */
    static final int QUERY_TIMEOUT_MILLIS = 10_000;

    /**
     * Positions 0 to 5 are read by index in findPrescriptions' mapper. The time bound is
     * inclusive. COALESCE and intVal both turn a missing call-later count into 0.
     */
    private static final String PRESCRIPTIONS_SQL =
            "SELECT id, doctor_id, status, COALESCE(call_later_count, 0), order_time_millis, hold_or_rejection_reason "
                    + "FROM prescription_master_details "
                    + "WHERE doctor_id IN (:ids) AND order_time_millis >= :fromMillis";

    private static final String CALLS_SQL =
            "SELECT id, prescription_id, doctor_id, init_time_millis, duration, status, disconnected_by, failure_reason "
                    + "FROM call_audit WHERE prescription_id IN (:ids)";

    private static final String AUDITS_SQL =
            "SELECT audit_id, compliance_score_pct, compliance "
                    + "FROM prescription_transcription WHERE audit_id IN (:ids)";

    public List<CallSummaryPrescriptionRow> findPrescriptions(final Collection<String> doctorIds,
                                                              final long fromMillis) {
        // chunked calls this once per slice, so a new native query is built each time, with the
        // same fromMillis bound to every chunk.
        return chunked(doctorIds, ids -> {
            Query query = entityManager.createNativeQuery(PRESCRIPTIONS_SQL);
            query.setParameter("ids", ids);
            query.setParameter("fromMillis", fromMillis);
            return run(query);
        }, row -> CallSummaryPrescriptionRow.builder()
                .id(str(row[0]))
                .doctorId(str(row[1]))
                .status(str(row[2]))
                .callLaterCount(intVal(row[3]))
                .orderTimeMillis(longVal(row[4]))
                .holdOrRejectionReason(str(row[5]))
                .build());
    }

    /**
     * A null duration is mapped to null on purpose; passing it through intVal would make it 0. A
     * null init time stays null through longVal.
     */
    public List<CallSummaryCallRow> findCalls(final Collection<String> prescriptionIds) {
        return chunked(prescriptionIds, ids -> {
            Query query = entityManager.createNativeQuery(CALLS_SQL);
            query.setParameter("ids", ids);
            return run(query);
        }, row -> CallSummaryCallRow.builder()
                .id(str(row[0]))
                .prescriptionId(str(row[1]))
                .doctorId(str(row[2]))
                .initTimeMillis(longVal(row[3]))
                .durationSeconds(row[4] == null ? null : intVal(row[4]))
                .status(str(row[5]))
                .disconnectedBy(str(row[6]))
                .failureReason(str(row[7]))
                .build());
    }

    /**
     * The score is parsed from the driver value's string form into a BigDecimal, so any numeric
     * column type is accepted; a null score stays null.
     */
    public List<CallSummaryAuditRow> findAudits(final Collection<String> callIds) {
        return chunked(callIds, ids -> {
            Query query = entityManager.createNativeQuery(AUDITS_SQL);
            query.setParameter("ids", ids);
            return run(query);
        }, row -> CallSummaryAuditRow.builder()
                .auditId(str(row[0]))
                .complianceScorePct(row[1] == null ? null : new BigDecimal(row[1].toString()))
                .compliance(str(row[2]))
                .build());
    }

    /**
     * Applies the hard timeout then executes. Timeouts and errors propagate to the caller.
     */
    private List<Object[]> run(final Query query) {
        query.setHint("javax.persistence.query.timeout", QUERY_TIMEOUT_MILLIS);
        return query.getResultList();
    }

    private <T> List<T> chunked(final Collection<String> ids,
                                final Function<List<String>, List<Object[]>> fetch,
                                final Function<Object[], T> map) {
        List<T> out = new ArrayList<>();
        // Null or empty input returns an empty list without querying, so no query is ever built
        // with an empty IN list.
        if (ids == null || ids.isEmpty()) {
            return out;
        }
        // Copied so that any Collection, a Set for example, can be sliced by index. Duplicates are
        // kept; if copies of one id fall into different chunks, that id's rows come back once per
        // chunk.
        List<String> all = new ArrayList<>(ids);
        for (int i = 0; i < all.size(); i += CHUNK) {
            // Math.min clamps the last slice: with 2,500 ids, i = 2000 gives subList(2000, 2500).
            List<String> chunk = all.subList(i, Math.min(i + CHUNK, all.size()));
            for (Object[] row : fetch.apply(chunk)) {
                // Results are appended in chunk order. An exception from a fetch or a mapper ends
                // the whole call, and rows from earlier chunks are discarded.
                out.add(map.apply(row));
            }
        }
        return out;
    }

    private String str(final Object o) {
        return o == null ? null : o.toString();
    }

    private int intVal(final Object o) {
        // A value that is not a Number throws ClassCastException.
        return o == null ? 0 : ((Number) o).intValue();
    }

    private Long longVal(final Object o) {
        // Returns a boxed Long so that a null column stays null instead of becoming 0.
        return o == null ? null : ((Number) o).longValue();
    }

}

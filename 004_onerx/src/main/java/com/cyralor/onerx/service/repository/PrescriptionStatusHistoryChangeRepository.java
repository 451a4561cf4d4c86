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
 * Reads audit history rows with vendor and doctor name attached, paged by the audit id.
 */
@Repository(PrescriptionStatusHistoryChangeRepository.BEAN_NAME)
public class PrescriptionStatusHistoryChangeRepository extends BaseSqlRepository {

  public static final String BEAN_NAME = "prescriptionStatusHistoryChangeRepository";

  /**
   * Explicit column contract (same reasoning as {@link PrescriptionStatusChangeRepository#COLUMNS}):
   * the query never selects *, so each row maps by position onto these names.
   */
  public static final List<String> COLUMNS = Collections.unmodifiableList(Arrays.asList("id", "prescription_id",
      "doctor_id", "vendor_prx_ref_id", "status",
      "hold_or_rejection_reason", "hold_or_rejection_sub_reason", "approval_time_millis",
      "assignment_time_millis", "assigned", "update_by", "update_time_millis",
      "vendor_id", "doctor_name"));

  /**
   * Audit rows joined with the prescription's {@code vendor_id}; {@code doctor_name} is assembled
   * from the doctor's first and last name and is NULL when both are empty.
   */
  static final String SQL = "SELECT h.id, h.prescription_id, h.doctor_id, h.vendor_prx_ref_id,"
      + " h.status, h.hold_or_rejection_reason, h.hold_or_rejection_sub_reason,"
      + " h.approval_time_millis, h.assignment_time_millis, h.assigned, h.update_by,"
      + " h.update_time_millis, p.vendor_id,"
      + " NULLIF(TRIM(CONCAT(COALESCE(d.first_name, ''), ' ', COALESCE(d.last_name, ''))), '')"
      + " FROM prescription_master_audit_history h"
      + " LEFT JOIN prescription_master_details p ON p.id = h.prescription_id"
      + " LEFT JOIN doctors d ON d.id = h.doctor_id"
      + " WHERE h.id > :afterId"
      + " ORDER BY h.id";

  /**
   * MIN and MAX always return exactly one row, holding NULLs when the table is empty, so
   * getSingleResult does not throw here.
   */
  static final String BOUNDS_SQL = "SELECT MIN(id), MAX(id) FROM prescription_master_audit_history";

  /**
   * Rows whose update_time_millis is NULL are skipped. The first id at or after the start wins.
   */
  static final String FIRST_FROM_SQL = "SELECT id, update_time_millis"
      + " FROM prescription_master_audit_history WHERE id >= :id AND update_time_millis IS NOT NULL"
      + " ORDER BY id";

  /** Keyset page ascending by {@code h.id} after {@code afterId}. */
  @SuppressWarnings("unchecked")
  public List<Map<String, Object>> page(final long afterId, final int limit) {
    final Query query = entityManager.createNativeQuery(SQL);
    query.setParameter("afterId", afterId);
    // Ascending by h.id. The caller passes the last id it has seen as the next afterId.
    query.setMaxResults(limit);
    final var rows = (List<Object[]>) query.getResultList();
    final var out = new ArrayList<Map<String, Object>>(rows.size());
    for (final Object[] row : rows) {
      final var object = new LinkedHashMap<String, Object>();
      for (int i = 0; i < COLUMNS.size(); i++) {
        // The positions must match the SELECT list order in SQL, not only the names. doctor_name
        // is the 14th selected expression.
        object.put(COLUMNS.get(i), i < row.length ? row[i] : null);
      }
      out.add(object);
    }
    return out;
  }

  /**
   * Id bounds of the audit table as {@code [min, max]}, or null when the table is empty.
   */
  public long[] idBounds() {
    final var row = (Object[]) entityManager
        .createNativeQuery(BOUNDS_SQL)
        .getSingleResult();
    if (row[0] == null || row[1] == null) {
      return null;
    }
    return new long[] { ((Number) row[0]).longValue(), ((Number) row[1]).longValue() };
  }

  /**
   * First row at or after {@code id} with a non-null {@code update_time_millis}, as
   * {@code [id, update_time_millis]}, or null when there is none.
   */
  public long[] firstFrom(final long id) {
    final var query = entityManager.createNativeQuery(FIRST_FROM_SQL);
    query.setParameter("id", id);
    // The SQL has no LIMIT, so this cap keeps the read to the first matching row.
    query.setMaxResults(1);
    @SuppressWarnings("unchecked")
    final var rows = (List<Object[]>) query.getResultList();
    if (rows.isEmpty()) {
      return null;
    }
    return new long[] { ((Number) rows.get(0)[0]).longValue(), ((Number) rows.get(0)[1]).longValue() };
  }
}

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
 * Reads prescription master rows changed within a time window as column-name maps, for keyset
 * paging.
 */
@Repository(PrescriptionStatusChangeRepository.BEAN_NAME)
public class PrescriptionStatusChangeRepository extends BaseSqlRepository {

  public static final String BEAN_NAME = "prescriptionStatusChangeRepository";

  /**
   * Explicit column contract: the query never selects *, so each row maps by position onto these
   * names.
   */
  public static final List<String> COLUMNS = Collections.unmodifiableList(Arrays.asList("id", "patient_id",
      "doctor_id", "vendor_id", "pharmacy_id", "appointment_id",
      "group_id", "is_valid", "create_by", "create_time_millis", "order_time_millis", "update_by",
      "update_time_millis", "approval_time_millis", "assignment_time_millis",
      "first_assignment_time_millis", "finishing_time_millis", "call_later_count",
      "on_hold_count", "status", "vendor_prx_ref_id", "ordered_by", "relation",
      "hold_or_rejection_reason", "reject_reason_language", "reject_patient_reason", "prx_type",
      "prx_sub_type", "language_preference", "created_in_non_working_hour",
      "hold_after_cancellation", "assigned", "before_hold_call_count", "total_call_count",
      "is_document_links_present", "validation_status", "validation_fail_reason",
      "rx_validation_end_time_millis", "reopen_reason", "is_prioritized", "is_scheduled",
      "schedule_start_time_millis", "schedule_end_time_millis"));

  /**
   * The window bound lives in the WHERE clause together with the (update_time_millis, id) keyset.
   */
  static final String SQL = "SELECT " + String.join(", ", COLUMNS)
      + " FROM prescription_master_details"
      + " WHERE update_time_millis <= :toInclusive"
      + " AND (update_time_millis > :afterTime"
      + "      OR (update_time_millis = :afterTime AND id > :afterId))"
      + " ORDER BY update_time_millis, id";

  /**
   * One keyset page ascending by (update_time_millis, id) bounded above by the window end.
   * {@code afterId} is the last id seen at exactly {@code afterTime}; null is treated as empty.
   */
  @SuppressWarnings("unchecked")
  public List<Map<String, Object>> page(final long toInclusive, final long afterTime,
      final String afterId, final int limit) {
    final Query query = entityManager.createNativeQuery(SQL);
    query.setParameter("toInclusive", toInclusive);
    query.setParameter("afterTime", afterTime);
    query.setParameter("afterId", afterId == null ? "" : afterId);
    // A full page of limit rows means more may follow. The caller resumes from the last row's
    // update_time_millis and id.
    query.setMaxResults(limit);
    final var rows = (List<Object[]>) query.getResultList();
    final var out = new ArrayList<Map<String, Object>>(rows.size());
    for (final Object[] row : rows) {
      final var object = new LinkedHashMap<String, Object>();
      for (int i = 0; i < COLUMNS.size(); i++) {
        // Rows are mapped by position onto COLUMNS. Names beyond the row length get null.
        object.put(COLUMNS.get(i), i < row.length ? row[i] : null);
      }
      out.add(object);
    }
    return out;
  }
}

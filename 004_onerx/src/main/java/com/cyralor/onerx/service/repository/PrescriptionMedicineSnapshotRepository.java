package com.cyralor.onerx.service.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository(PrescriptionMedicineSnapshotRepository.BEAN_NAME)
public class PrescriptionMedicineSnapshotRepository extends BaseSqlRepository {

  public static final String BEAN_NAME = "prescriptionMedicineSnapshotRepository";

  /**
   * Grouping key column; the first of {@link #COLUMNS}, never copied into the medicine maps.
   */
  public static final String PRESCRIPTION_ID = "prescription_id";

  /**
   * Upper bound on ids per IN list. For example, 1,200 ids run as three queries of 500, 500 and
   * 200.
   */
  static final int IN_BATCH = 500;

  /**
   * Explicit column contract (see {@link PrescriptionStatusChangeRepository#COLUMNS}).
   */
  public static final List<String> COLUMNS = Collections.unmodifiableList(Arrays.asList(PRESCRIPTION_ID,
      "id", "medicine_name", "medicine_id", "salt_composition", "dosage", "frequency", "days", "quantity",
      "type", "category", "is_chronic", "is_rejected", "rejection_reason", "present_in_order",
      "create_time_millis", "update_time_millis"));

  static final String SQL = "SELECT " + String.join(", ", COLUMNS)
      + " FROM prescription_medicine_details WHERE prescription_id IN (:ids) ORDER BY prescription_id, id";

  /**
   * For each prescription id, the child medicine documents in {@code id} order. Batched: chunks of
   * {@value #IN_BATCH} ids keep the IN list small and the result sets bounded. Ids with no rows are
   * simply absent from the map.
   */
  @SuppressWarnings("unchecked")
  public Map<String, List<Map<String, Object>>> byPrescription(final Collection<String> ids) {
    var out = new LinkedHashMap<String, List<Map<String, Object>>>();
    final List<String> all = new ArrayList<>(ids);
    // An empty id collection runs no query and returns an empty map.
    for (int i = 0; i < all.size(); i += IN_BATCH) {
      final Query query = entityManager.createNativeQuery(SQL);
      query.setParameter("ids", all.subList(i, Math.min(i + IN_BATCH, all.size())));
      for (final Object[] row : (List<Object[]>) query.getResultList()) {
        final Map<String, Object> medicine = new LinkedHashMap<>();
        // Starts at 1 because column 0 is the grouping key. A row shorter than COLUMNS fills the
        // missing names with null.
        for (int c = 1; c < COLUMNS.size(); c++) {
          medicine.put(COLUMNS.get(c), c < row.length ? row[c] : null);
        }
        // The key is the string form of the selected prescription_id. Map order follows the input
        // chunks, then the query's prescription_id order within each chunk.
        out.computeIfAbsent(String.valueOf(row[0]), k -> new ArrayList<>()).add(medicine);
      }
    }
    return out;
  }
}

package com.cyralor.onerx.service.repository.earning;

import com.cyralor.onerx.model.earning.DoctorIdentity;
import com.cyralor.onerx.model.earning.EarningHourRow;
import com.cyralor.onerx.service.repository.BaseSqlRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * Native SQL reads of {@code prescription_master_details} and {@code doctors} for the earnings features, plus
 * the delete of a vendor's payout rows for one month.
 */
@Repository(EarningSourceSqlRepository.BEAN_NAME)
public class EarningSourceSqlRepository extends BaseSqlRepository {

    private static final Logger log = LogManager.getLogger(EarningSourceSqlRepository.class);
    public static final String BEAN_NAME = "earningSourceSqlRepository";

    // Timeout in seconds for the approved-hours query; passed to the JPA hint in milliseconds.
    private static final int DAY_QUERY_TIMEOUT_SECONDS = 30;

    // Size of each doctor id chunk bound to an IN (...) list.
    static final int CHUNK = 1000;

    // Hours per calendar day, used to split an hour bucket into date and hour of day.
    private static final long HOURS_PER_DAY = 24L;

    /**
     * The vendors the given doctors have an Approved row (by approval time) or a Rejected row (by finishing time)
     * under in the range [{@code startMillis}, {@code endMillis}). Queried in chunks of doctor ids and
     * deduplicated.
     */
    public Set<String> vendorIdsForDoctors(final Collection<String> doctorIds, final long startMillis,
        final long endMillis) {
        // The DISTINCT in the query removes duplicates within one chunk only. The set drops
        // vendors repeated across chunks and keeps first-seen order.
        final Set<String> vendorIds = new LinkedHashSet<>();
        if (doctorIds == null || doctorIds.isEmpty()) {
            return vendorIds;
        }
        // Copied to a list so it can be sliced with subList. For example, 2500 ids run as three
        // queries of 1000, 1000 and 500.
        final List<String> all = new ArrayList<>(doctorIds);
        for (int from = 0; from < all.size(); from += CHUNK) {
            final Query query = entityManager.createNativeQuery(
                "select distinct pmd.vendor_id from prescription_master_details pmd "
                    + "where pmd.doctor_id in (:doctorIds) and pmd.vendor_id is not null "
                    + "and (pmd.is_valid is null or pmd.is_valid = true) "
                    + "and ((pmd.status = 'Approved' "
                    + "  and pmd.approval_time_millis >= :startMillis "
                    + "  and pmd.approval_time_millis < :endMillis) "
                    + "or (pmd.status = 'Rejected' "
                    + "  and pmd.finishing_time_millis >= :startMillis "
                    + "  and pmd.finishing_time_millis < :endMillis))");
            // Math.min stops the last slice at the end of the list.
            query.setParameter("doctorIds", all.subList(from, Math.min(from + CHUNK, all.size())));
            query.setParameter("startMillis", startMillis);
            query.setParameter("endMillis", endMillis);
            @SuppressWarnings("unchecked")
            final List<Object> rows = query.getResultList();
            rows.forEach(row -> vendorIds.add(String.valueOf(row)));
        }
        return vendorIds;
    }

    /**
     * Per-doctor Approved and video-consultation counts for ONE vendor, bucketed by the hour of
     * {@code approval_time_millis} shifted by {@code zoneOffsetMillis}. The bucket is a count of hours since the
     * epoch, split into a calendar date and an hour of day.
     */
    public List<EarningHourRow> approvedHoursForVendor(final String vendorId, final long startMillis,
        final long endMillis, final long zoneOffsetMillis) {
        // A blank vendor returns an empty list without querying.
        if (StringUtils.isBlank(vendorId)) {
            return new ArrayList<>();
        }
        // The offset moves each time into local time before it is cut into whole hours. With
        // zoneOffsetMillis 19800000 (5.5 h), an approval at 0 ms gives 19800000 / 3600000 = 5.5,
        // and floor makes that bucket 5.
        final Query query = entityManager.createNativeQuery(
            "select pmd.doctor_id as doctor_id, "
                + "floor((pmd.approval_time_millis + :zoneOffsetMillis) / 3600000) as bucket, "
                + "count(*) as approved_count, "
                + "sum(case when pmd.prx_type in ('POST_ORDER_VC', 'PRE_ORDER_VC') then 1 else 0 end) "
                + "  as video_count "
                + "from prescription_master_details pmd "
                + "where pmd.vendor_id = :vendorId and pmd.status = 'Approved' "
                + "and pmd.approval_time_millis >= :startMillis and pmd.approval_time_millis < :endMillis "
                + "and (pmd.is_valid is null or pmd.is_valid = true) and pmd.doctor_id is not null "
                + "group by pmd.doctor_id, bucket");
        // Bound the run time of this aggregation.
        query.setHint("javax.persistence.query.timeout", DAY_QUERY_TIMEOUT_SECONDS * 1000);
        query.setParameter("vendorId", vendorId);
        query.setParameter("startMillis", startMillis);
        query.setParameter("endMillis", endMillis);
        query.setParameter("zoneOffsetMillis", zoneOffsetMillis);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        final List<EarningHourRow> hours = new ArrayList<>(rows.size());
        for (final Object[] row : rows) {
            // Dividing by 24 gives the epoch day and the remainder gives the hour. Bucket 480005
            // is day 20000 at hour 5.
            final long bucket = ((Number) row[1]).longValue();
            hours.add(EarningHourRow.builder()
                .vendorId(vendorId)
                .doctorId(String.valueOf(row[0]))
                .date(LocalDate.ofEpochDay(bucket / HOURS_PER_DAY))
                .hourOfDay((int) (bucket % HOURS_PER_DAY))
                .approvedCount(((Number) row[2]).intValue())
                .videoCount(((Number) row[3]).intValue())
                .build());
        }
        return hours;
    }

    /**
     * Per-doctor Rejected counts per calendar day for ONE vendor, bucketed by {@code finishing_time_millis}
     * shifted by {@code zoneOffsetMillis}. Only doctors with at least one rejection on a day appear for it.
     */
    public Map<LocalDate, Map<String, Integer>> rejectedByDayForVendor(final String vendorId,
        final long startMillis, final long endMillis, final long zoneOffsetMillis) {
        // A blank vendor returns an empty map without querying. Days keep the order they first
        // appear in the result.
        final Map<LocalDate, Map<String, Integer>> byDay = new LinkedHashMap<>();
        if (StringUtils.isBlank(vendorId)) {
            return byDay;
        }
        // This bucket is a whole day (86400000 ms), not an hour. A finish at 86399999 ms is day 0
        // with offset 0, and day 1 with offset +3600000.
        final Query query = entityManager.createNativeQuery(
            "select pmd.doctor_id as doctor_id, "
                + "floor((pmd.finishing_time_millis + :zoneOffsetMillis) / 86400000) as day_bucket, "
                + "count(*) as rejected_count "
                + "from prescription_master_details pmd "
                + "where pmd.vendor_id = :vendorId and pmd.status = 'Rejected' "
                + "and pmd.finishing_time_millis >= :startMillis and pmd.finishing_time_millis < :endMillis "
                + "and (pmd.is_valid is null or pmd.is_valid = true) and pmd.doctor_id is not null "
                + "group by pmd.doctor_id, day_bucket");
        query.setParameter("vendorId", vendorId);
        query.setParameter("startMillis", startMillis);
        query.setParameter("endMillis", endMillis);
        query.setParameter("zoneOffsetMillis", zoneOffsetMillis);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        for (final Object[] row : rows) {
            final LocalDate day = LocalDate.ofEpochDay(((Number) row[1]).longValue());
            // The query groups by doctor and day, so each doctor is put at most once per day.
            byDay.computeIfAbsent(day, unused -> new LinkedHashMap<>())
                .put(String.valueOf(row[0]), ((Number) row[2]).intValue());
        }
        return byDay;
    }

    /**
     * Whether ANY doctor has a valid Approved row for this vendor since {@code sinceMillis}. {@code LIMIT 1} so
     * it stops at the first row.
     */
    public boolean hasApprovedSince(final String vendorId, final long sinceMillis) {
        // A blank vendor is false without querying.
        if (StringUtils.isBlank(vendorId)) {
            return false;
        }
        final Query query = entityManager.createNativeQuery(
            "select 1 from prescription_master_details pmd "
                + "where pmd.vendor_id = :vendorId and pmd.status = 'Approved' "
                + "and pmd.approval_time_millis >= :sinceMillis "
                + "and (pmd.is_valid is null or pmd.is_valid = true) and pmd.doctor_id is not null limit 1");
        query.setParameter("vendorId", vendorId);
        query.setParameter("sinceMillis", sinceMillis);
        // Any returned row means true. Its selected value is never read.
        return !query.getResultList().isEmpty();
    }

    /**
     * The doctor picker search. Matches doctors whose first or last name starts with the typed text, optionally
     * scoped to one vendor, ordered by first name, last name and id, and bounded by {@code max}.
     */
    public List<DoctorIdentity> doctorsForPicker(final String searchText, final String vendorId, final int max) {
        final List<DoctorIdentity> found = new ArrayList<>();
        // A blank search returns no doctors, rather than every doctor.
        if (StringUtils.isBlank(searchText)) {
            return found;
        }
        // A null vendorId turns off the vendor filter. The parameter must be bound as null, not as
        // an empty string, for that to happen.
        final Query query = entityManager.createNativeQuery(
            "select d.id as doctor_id, d.first_name as first_name, d.last_name as last_name "
                + "from doctors d "
                + "where (:vendorId is null or d.vendor_id = :vendorId) "
                + "and (d.first_name like :like escape '!' or d.last_name like :like escape '!') "
                + "order by d.first_name asc, d.last_name asc, d.id asc "
                + "limit :max");
        // A blank or whitespace vendorId becomes null, so it searches all vendors.
        final String vendor = StringUtils.trimToNull(vendorId);
        // The text is trimmed before escaping. For example, " 50%_a" becomes "50!%!_a%".
        final String like = likePrefix(StringUtils.trim(searchText));
        final int maxResults = max;
        query.setParameter("vendorId", vendor);
        query.setParameter("like", like);
        // max goes to LIMIT unchanged.
        query.setParameter("max", maxResults);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        for (final Object[] row : rows) {
            found.add(DoctorIdentity.builder()
                .doctorId(String.valueOf(row[0]))
                .firstName(row[1] == null ? null : String.valueOf(row[1]))
                .lastName(row[2] == null ? null : String.valueOf(row[2]))
                .build());
        }
        return found;
    }

    /**
     * Identity of a set of doctors by id: name, onboarding id ({@code onboard_doctor_id}), email and phone.
     * Queried in chunks of doctor ids.
     */
    public Map<String, DoctorIdentity> identities(final Collection<String> doctorIds) {
        final Map<String, DoctorIdentity> byDoctorId = new LinkedHashMap<>();
        if (doctorIds == null || doctorIds.isEmpty()) {
            return byDoctorId;
        }
        final List<String> all = new ArrayList<>(doctorIds);
        // The same 1000-id chunking as vendorIdsForDoctors.
        for (int from = 0; from < all.size(); from += CHUNK) {
            final Query query = entityManager.createNativeQuery(
                "select d.id, d.first_name, d.last_name, d.onboard_doctor_id, d.email, d.phone "
                    + "from doctors d where d.id in (:doctorIds)");
            query.setParameter("doctorIds", all.subList(from, Math.min(from + CHUNK, all.size())));
            @SuppressWarnings("unchecked")
            final List<Object[]> rows = query.getResultList();
            for (final Object[] row : rows) {
                final String doctorId = String.valueOf(row[0]);
                // Ids with no doctors row are absent from the map. An id repeated in the input is
                // just put again with the same data.
                byDoctorId.put(doctorId, DoctorIdentity.builder()
                    .doctorId(doctorId)
                    .firstName(asText(row[1]))
                    .lastName(asText(row[2]))
                    .onboardingId(asText(row[3]))
                    .email(asText(row[4]))
                    .phone(asText(row[5]))
                    .build());
            }
        }
        return byDoctorId;
    }

    /**
     * Deletes every {@code doctor_monthly_payout} row of a (vendor, month). Returns the rows removed.
     */
    public int deletePaidRows(final String vendorId, final String yearMonthKey) {
        // executeUpdate needs a transaction open in the caller, because this class declares none
        // and JPA rejects the call without one. The native delete skips the persistence context,
        // so payout entities already loaded in it are not removed or refreshed.
        return entityManager.createNativeQuery("delete from doctor_monthly_payout where "
            + "vendor_id = :vendorId and year_month_key = :yearMonthKey")
            .setParameter("vendorId", vendorId)
            .setParameter("yearMonthKey", yearMonthKey)
            .executeUpdate();
    }

    /**
     * Escape LIKE metacharacters in user input, then append the trailing wildcard. {@code !} is the escape
     * character used by the query, and {@code %}/{@code _} are the wildcards. Prefix ({@code match-from-start})
     * semantics: {@code United} matches {@code United Airlines} but not the contained {@code Continental United}.
     */
    String likePrefix(final String typed) {
        // "!" must be escaped first. Otherwise the "!" added before % and _ would itself be
        // doubled, and "a%" would become "a!!%" instead of "a!%".
        final String escaped = typed.replace("!", "!!")
            .replace("%", "!%")
            .replace("_", "!_");
        return escaped + "%";
    }

    /**
     * Keeps null as null instead of the text "null".
     */
    private String asText(final Object value) {
        return value == null ? null : String.valueOf(value);
    }
}

/*
 * Builds native SQL for list pages, type-ahead lists and an order export, runs it through the
 * inherited entityManager and maps each result row, by column position, into a response object.
 * Searches assemble a " from ... where" clause while appending values to a params list, so the
 * list size after each add is the number of the placeholder just written. For most table searches
 * that same clause and list drive both the paged select and a count(*) query for the total.
 * Helpers normalise limit, offset and sort direction and convert raw column values.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.model.appointment.AppointmentSearchResponseEntity;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.doctor.AvailableDoctorSearchResponse;
import com.cyralor.onerx.model.doctor.DoctorActivityAuditResponseEntity;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.doctor.SearchActivityRequest;
import com.cyralor.onerx.model.doctor.DoctorSearchResponseEntity;
import com.cyralor.onerx.model.notifications.NotificationDetails;
import com.cyralor.onerx.model.notifications.SearchNotificationRequest;
import com.cyralor.onerx.model.patient.PatientDetails;
import com.cyralor.onerx.model.prescription.PrescriptionDetails;
import com.cyralor.onerx.model.prescription.PrescriptionOrderExportPrelim;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.model.search.OrderSearchRequest;
import com.cyralor.onerx.model.search.SearchAppointmentRequest;
import com.cyralor.onerx.model.search.SearchDoctorRequest;
import com.cyralor.onerx.model.search.SearchMedicineRequest;
import com.cyralor.onerx.model.search.SearchMedicineResponse;
import com.cyralor.onerx.model.search.SearchPatientRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * Runs the table searches and type-ahead lists as native SQL through the entity manager. Every
 * value is bound as a positional parameter; only the fixed sort columns are written into the text.
 */
@Repository("sqlRepository")
public class SqlRepository extends BaseSqlRepository {

    /**
     * The only sort directions direction() lets through; anything else falls back to DESC.
     */
    private static final List<String> ORDER_DIRECTIONS = Arrays.asList("ASC", "DESC");

    /**
     * Returns id and full-name pairs of doctors, optionally narrowed by vendor and by a
     * case-insensitive search over name and phone, sorted by first name.
     */
    public List<AutoSuggest> doctorAutoSuggestSearch(final DataTableSearchRequest request) {
        final List<Object> params = new ArrayList<>();
        // "where 1=1" lets every optional filter begin with "and " whether or not an earlier one
        // was added.
        final StringBuilder sb = new StringBuilder("select d.id, concat_ws(' ', d.first_name, d.last_name) from doctors d where 1=1 ");
        vendorAndText(sb, params, request, "d.vendor_id", "concat_ws(' ', d.first_name, d.last_name, d.phone)");
        sb.append("order by d.first_name ");
        final List<AutoSuggest> list = new ArrayList<>();
        // AutoSuggest receives the name first and the id second, the reverse of the selected
        // column order.
        for (Object[] r : rows(sb.toString(), params, limit(request.getLimit()), request.getOffset())) {
            list.add(new AutoSuggest(str(r[1]), str(r[0])));
        }
        return list;
    }

    /**
     * Same as the doctor list, over the patients table.
     */
    public List<AutoSuggest> patientAutoSuggestSearch(final DataTableSearchRequest request) {
        final List<Object> params = new ArrayList<>();
        final StringBuilder sb = new StringBuilder("select p.id, concat_ws(' ', p.first_name, p.last_name) from patients p where 1=1 ");
        vendorAndText(sb, params, request, "p.vendor_id", "concat_ws(' ', p.first_name, p.last_name, p.phone)");
        sb.append("order by p.first_name ");
        final List<AutoSuggest> list = new ArrayList<>();
        for (Object[] r : rows(sb.toString(), params, limit(request.getLimit()), request.getOffset())) {
            list.add(new AutoSuggest(str(r[1]), str(r[0])));
        }
        return list;
    }

    /**
     * Lists every order of the vendor with its prescription, patient and doctor, optionally
     * limited by order time range and order ids, in order-time order and without paging.
     */
    public DataTableResponse<List<PrescriptionOrderExportPrelim>> fetchOrdersForExportByFilters(final OrderSearchRequest request) {
        final List<Object> params = new ArrayList<>();
        // The inner join on both reference id and vendor drops orders with no prescription of the
        // same vendor; patients and doctors are left joins, so missing ones give null columns.
        final StringBuilder where = new StringBuilder(" from orders o join prescription_master_details pmd on pmd.vendor_prx_ref_id = o.pharmacy_order_id and pmd.vendor_id = o.vendor_id ")
                .append("left join patients p on p.id = pmd.patient_id left join doctors d on d.id = pmd.doctor_id where o.vendor_id = ?1 ");
        // The vendor is always ?1 because it is added before any optional filter.
        params.add(request.getVendorId());
        if (StringUtils.isNotBlank(request.getCreationDateAfter())) {
            // as OrderAnalyticsComponent writes them
            params.add(com.cyralor.onerx.auth.util.DateTimeUtility.milliSecsFromDateString(request.getCreationDateAfter(), "dd-MMM-yyyy, HH:mm"));
            where.append("and o.order_time_millis >= ?").append(params.size()).append(' ');
        }
        if (StringUtils.isNotBlank(request.getCreationDateBefore())) {
            // Both bounds are inclusive; with only one of them set the range is open on the other
            // side.
            params.add(com.cyralor.onerx.auth.util.DateTimeUtility.milliSecsFromDateString(request.getCreationDateBefore(), "dd-MMM-yyyy, HH:mm"));
            where.append("and o.order_time_millis <= ?").append(params.size()).append(' ');
        }
        if (request.getIndexOrderIds() != null && !request.getIndexOrderIds().isEmpty()) {
            // The whole id list is bound as one parameter, which the JPA provider expands into the
            // IN list.
            params.add(request.getIndexOrderIds());
            where.append("and o.id in (?").append(params.size()).append(") ");
        }
        // distinct column names: Hibernate refuses a native result with two columns of one name
        final String select = "select o.pharmacy_order_id, o.order_time_millis, pmd.id as rx_id, pmd.status, pmd.hold_or_rejection_reason, pmd.update_time_millis, "
                + "pmd.patient_id, concat_ws(' ', p.first_name, p.last_name), p.phone as patient_phone, d.id as doctor_id, d.first_name, d.last_name, d.phone as doctor_phone";
        final List<PrescriptionOrderExportPrelim> list = new ArrayList<>();
        // A null limit makes rawRows skip setMaxResults and setFirstResult, so all matching rows
        // come back.
        for (Object[] r : rows(select + where + "order by o.order_time_millis", params, null, 0)) {
            final PrescriptionOrderExportPrelim prelim = new PrescriptionOrderExportPrelim();
            prelim.setPharmacyOrderId(str(r[0]));
            prelim.setOrderTimeMills(lng(r[1]));
            final PrescriptionDetails rx = new PrescriptionDetails();
            rx.setId(str(r[2]));
            rx.setStatus(str(r[3]));
            rx.setHoldOrRejectionReason(str(r[4]));
            rx.setUpdatedTimeMillis(lng(r[5]));
            rx.setPatientId(str(r[6]));
            rx.setPatientName(str(r[7]));
            rx.setVendorId(request.getVendorId());
            prelim.setPrescriptionDetails(rx);
            prelim.setPatientDetails(PatientDetails.builder().id(str(r[6])).fullName(str(r[7])).phone(str(r[8])).build());
            final DoctorDetails doctor = new DoctorDetails();
            doctor.setDoctorId(str(r[9]));
            doctor.setFirstName(str(r[10]));
            doctor.setLastName(str(r[11]));
            // Joins first and last name with a space and trims: a first name alone gives just that
            // name, and both missing give null.
            doctor.setFullName(StringUtils.trimToNull(StringUtils.defaultString(str(r[10])) + " " + StringUtils.defaultString(str(r[11]))));
            doctor.setPhone(str(r[12]));
            prelim.setDoctorDetails(doctor);
            list.add(prelim);
        }
        // Total and filtered counts are both the number of rows read, since the query is not
        // paged.
        return new DataTableResponse<>(list, list.size(), list.size(), null);
    }

    /** Distinct names of medicines ordered by the vendor's patients that start with the given pattern. */
    public List<String> findAllByOrderedMedicineSearchNameStartsWith(final String pattern, final String vendorId, final int limit, final int offset) {
        // The pattern is bound unchanged and compared with the lowercased name, so a prefix search
        // needs a lowercase pattern ending in %, such as "para%".
        final List<Object> params = new ArrayList<>(Arrays.asList(pattern, vendorId));
        final String sql = "select distinct m.medicine_name from prescription_medicine_details m join prescription_master_details pmd on pmd.id = m.prescription_id "
                + "where lower(m.medicine_name) like ?1 and pmd.vendor_id = ?2 order by m.medicine_name";
        final List<String> names = new ArrayList<>();
        // rawRows is used because a one-column native query returns each row as the bare value,
        // not an Object[].
        for (Object r : rawRows(sql, params, limit, offset)) {
            names.add(str(r));
        }
        return names;
    }

    /**
     * Returns the non-null phone numbers of the given doctors, running no query at all for a null
     * or empty set.
     */
    public List<String> getDoctorContactNumber(final Set<String> doctorIds) {
        if (doctorIds == null || doctorIds.isEmpty()) {
            return Collections.emptyList();
        }
        final List<String> phones = new ArrayList<>();
        // The set is the single positional parameter; no limit applies, so every phone found is
        // returned.
        for (Object r : rawRows("select d.phone from doctors d where d.id in (?1) and d.phone is not null",
                Collections.singletonList(doctorIds), null, 0)) {
            phones.add(str(r));
        }
        return phones;
    }

    /**
     * Pages one doctor's appointments with patient names, sorted by an allowed column and
     * direction; the total counts all of that doctor's appointments.
     */
    public DataTableResponse<List<AppointmentSearchResponseEntity>> searchAppointments(final SearchAppointmentRequest request) {
        final List<Object> params = new ArrayList<>(Collections.singletonList(request.getDoctorId()));
        final String from = " from appointments a left join patients p on p.id = a.patient_id where a.doctor_id = ?1 ";
        // Only "appointment_start" or "status" are accepted as given; anything else sorts by
        // a.appointment_start.
        final String sort = sortColumn(request.getSortBy(), "a.appointment_start", "appointment_start", "status");
        final List<AppointmentSearchResponseEntity> list = new ArrayList<>();
        for (Object[] r : rows("select a.id, a.patient_id, concat_ws(' ', p.first_name, p.last_name), a.doctor_id, a.status, a.appointment_start, a.appointment_end"
                + from + "order by " + sort + " " + direction(request.getOrderBy()), params, limit(request.getLimit()), offset(request.getOffset()))) {
            list.add(AppointmentSearchResponseEntity.builder().id(str(r[0])).patientId(str(r[1])).patientName(str(r[2]))
                    .doctorId(str(r[3])).status(str(r[4])).appointmentStart(str(r[5])).appointmentEnd(str(r[6])).build());
        }
        // The count reuses the from clause and params without order or paging, so the total does
        // not depend on the page.
        final long total = count(from, params);
        return new DataTableResponse<>(list, total, total, null);
    }

    /**
     * Pages doctor status changes, newest first by default, filtered optionally by vendor,
     * doctors, action and last-activity time range.
     */
    public DataTableResponse<List<DoctorActivityAuditResponseEntity>> searchDoctorActivityHistory(final SearchActivityRequest request) {
        final List<Object> params = new ArrayList<>();
        final StringBuilder from = new StringBuilder(" from doctor_active_status s left join doctors d on d.id = s.doctor_id where 1=1 ");
        if (StringUtils.isNotBlank(request.getVendorId())) {
            params.add(request.getVendorId());
            from.append("and s.vendor_id = ?").append(params.size()).append(' ');
        }
        // The single doctorId and the doctorIds list are merged into one IN filter; an id given
        // both ways just repeats in the list.
        final List<String> doctorIds = new ArrayList<>();
        if (StringUtils.isNotBlank(request.getDoctorId())) {
            doctorIds.add(request.getDoctorId());
        }
        if (request.getDoctorIds() != null) {
            doctorIds.addAll(request.getDoctorIds());
        }
        if (!doctorIds.isEmpty()) {
            params.add(doctorIds);
            from.append("and s.doctor_id in (?").append(params.size()).append(") ");
        }
        if (StringUtils.isNotBlank(request.getStatus())) {
            params.add(request.getStatus());
            from.append("and s.action = ?").append(params.size()).append(' ');
        }
        if (request.getDateRangeFilter() != null) {
            // The lower bound is bound as given, while the upper bound is converted through its
            // text to a Long.
            if (request.getDateRangeFilter().getGte() != null) {
                params.add(request.getDateRangeFilter().getGte());
                from.append("and s.last_activity_time_millis >= ?").append(params.size()).append(' ');
            }
            if (request.getDateRangeFilter().getLte() != null) {
                params.add(Long.valueOf(request.getDateRangeFilter().getLte().toString()));
                from.append("and s.last_activity_time_millis <= ?").append(params.size()).append(' ');
            }
        }
        final List<DoctorActivityAuditResponseEntity> list = new ArrayList<>();
        // The offset is passed without offset(); rawRows still clamps a negative one to 0.
        for (Object[] r : rows("select s.doctor_id, concat_ws(' ', d.first_name, d.last_name), s.action, s.last_activity_time_millis, s.break_start_time_millis, "
                + "s.break_end_time_millis, s.break_reason" + from + "order by s.last_activity_time_millis " + direction(request.getOrderBy()),
                params, limit(request.getLimit()), request.getOffset())) {
            list.add(DoctorActivityAuditResponseEntity.builder().doctorId(str(r[0])).doctorName(str(r[1])).action(str(r[2]))
                    .lastActivityTimeMillis(lng(r[3])).breakStartTimeMillis(lng(r[4])).breakEndTimeMillis(lng(r[5])).breakReason(str(r[6])).build());
        }
        final long total = count(from.toString(), params);
        return new DataTableResponse<>(list, total, total, null);
    }

    /**
     * Pages doctors, optionally by vendor, sorted by first name; status goes through bool()
     * because the column may come back numeric or boolean.
     */
    public DataTableResponse<List<DoctorSearchResponseEntity>> searchDoctors(final SearchDoctorRequest request) {
        final List<Object> params = new ArrayList<>();
        final StringBuilder from = new StringBuilder(" from doctors d where 1=1 ");
        appendEquals(from, params, "d.vendor_id", request.getVendorId());
        final List<DoctorSearchResponseEntity> list = new ArrayList<>();
        for (Object[] r : rows("select d.id, d.first_name, d.last_name, d.phone, d.speciality, d.status, d.vendor_id" + from
                + "order by d.first_name " + direction(request.getOrderBy()), params, limit(request.getLimit()), offset(request.getOffset()))) {
            list.add(DoctorSearchResponseEntity.builder().id(str(r[0])).firstName(str(r[1])).lastName(str(r[2])).phone(str(r[3]))
                    .speciality(str(r[4])).status(bool(r[5])).vendorId(str(r[6])).build());
        }
        final long total = count(from.toString(), params);
        return new DataTableResponse<>(list, total, total, null);
    }

    /**
     * Active doctors of the vendor who speak every requested language (codes held comma-separated in
     * supported_languages) and are not on leave on the availability date (dd-MMM-yyyy, as the resource reads it).
     */
    public DataTableResponse<List<AvailableDoctorSearchResponse>> searchDoctorsForAppointment(final SearchDoctorRequest request) {
        final List<Object> params = new ArrayList<>();
        // Only rows whose status equals 1 are searched, and the count uses the same clause.
        final StringBuilder from = new StringBuilder(" from doctors d where d.status = 1 ");
        appendEquals(from, params, "d.vendor_id", request.getVendorId());
        if (request.getSupportedLanguages() != null) {
            // One find_in_set test per language, all joined by and: with a vendor and languages
            // "en" and "hi", the placeholders are ?1, ?2 and ?3.
            for (String language : request.getSupportedLanguages()) {
                params.add(language);
                from.append("and find_in_set(?").append(params.size()).append(", d.supported_languages) > 0 ");
            }
        }
        if (StringUtils.isNotBlank(request.getAvailabilityDate())) {
            // The request date is parsed with the app's date format and bound as LocalDate text in
            // ISO yyyy-MM-dd form, for comparison with date().
            params.add(com.cyralor.onerx.auth.util.DateTimeUtility.localDateFromDateString(request.getAvailabilityDate(),
                    com.cyralor.onerx.auth.util.DateTimeUtility.MYRX_DATE_FORMAT).toString());
            final int i = params.size();
            // The same placeholder appears twice; a doctor is left out when leave started on or
            // before that day and has no end or ends on or after it.
            from.append("and not (d.leave_from is not null and date(d.leave_from) <= ?").append(i)
                    .append(" and (d.leave_to is null or date(d.leave_to) >= ?").append(i).append(")) ");
        }
        final List<AvailableDoctorSearchResponse> list = new ArrayList<>();
        // The current year is read once per call; experienceYears is that year minus
        // experience_since_year, or null when the column is null.
        final int year = java.time.Year.now().getValue();
        for (Object[] r : rows("select d.id, d.first_name, d.last_name, d.speciality, d.education, d.profile_pic, d.supported_languages, d.experience_since_year"
                + from + "order by d.first_name " + direction(request.getOrderBy()), params, limit(request.getLimit()), offset(request.getOffset()))) {
            final Integer since = r[7] == null ? null : ((Number) r[7]).intValue();
            // supported_languages is split on commas without trimming, and a null column gives an
            // empty list.
            list.add(AvailableDoctorSearchResponse.builder().id(str(r[0])).firstName(str(r[1])).lastName(str(r[2])).speciality(str(r[3]))
                    .education(str(r[4])).profilePicUrl(str(r[5]))
                    .supportedLanguages(r[6] == null ? new ArrayList<>() : Arrays.asList(str(r[6]).split(",")))
                    .experienceSinceYear(since).experienceYears(since == null ? null : year - since).build());
        }
        final long total = count(from.toString(), params);
        return new DataTableResponse<>(list, total, total, null);
    }

    /**
     * Pages medicine lines of the vendor's prescriptions, optionally matching name and composition
     * as case-insensitive substrings.
     */
    public DataTableResponse<List<SearchMedicineResponse>> searchMedicine(final SearchMedicineRequest request) {
        final List<Object> params = new ArrayList<>(Collections.singletonList(request.getVendorId()));
        // The orders join is a left join, so medicines whose prescription has no matching order
        // still appear, with null order time and id.
        final StringBuilder from = new StringBuilder(" from prescription_medicine_details m join prescription_master_details pmd on pmd.id = m.prescription_id ")
                .append("left join orders o on o.pharmacy_order_id = pmd.vendor_prx_ref_id and o.vendor_id = pmd.vendor_id where pmd.vendor_id = ?1 ");
        if (StringUtils.isNotBlank(request.getMedicineName())) {
            params.add("%" + request.getMedicineName().toLowerCase() + "%");
            from.append("and lower(m.medicine_name) like ?").append(params.size()).append(' ');
        }
        if (StringUtils.isNotBlank(request.getComposition())) {
            params.add("%" + request.getComposition().toLowerCase() + "%");
            from.append("and lower(m.composition) like ?").append(params.size()).append(' ');
        }
        final List<SearchMedicineResponse> list = new ArrayList<>();
        for (Object[] r : rows("select m.prescription_id, m.medicine_name, m.composition, m.quantity, o.order_time_millis, o.pharmacy_order_id" + from
                + "order by o.order_time_millis " + direction(request.getOrderBy()), params, limit(request.getLimit()), offset(request.getOffset()))) {
            // orderDate is the order time in milliseconds turned into text, and quantity is
            // narrowed to int.
            list.add(SearchMedicineResponse.builder().prescriptionId(str(r[0])).medicineName(str(r[1])).composition(str(r[2]))
                    .quantity(r[3] == null ? null : ((Number) r[3]).intValue()).orderDate(str(r[4])).orderId(str(r[5])).build());
        }
        final long total = count(from.toString(), params);
        return new DataTableResponse<>(list, total, total, null);
    }

    /**
     * Pages notifications by any of vendor, user, prescription, status and vendor reference, and
     * by creation time range.
     */
    public DataTableResponse<List<NotificationDetails>> searchNotifications(final SearchNotificationRequest request) {
        final List<Object> params = new ArrayList<>();
        final StringBuilder from = new StringBuilder(" from notifications n where 1=1 ");
        appendEquals(from, params, "n.vendor_id", request.getVendorId());
        appendEquals(from, params, "n.user_id", request.getUserId());
        appendEquals(from, params, "n.prescription_id", request.getPrescriptionId());
        appendEquals(from, params, "n.status", request.getStatus());
        appendEquals(from, params, "n.vendor_prescription_refrence_id", request.getVendorPrescriptionRefrenceId());
        if (request.getDateRangeFilter() != null) {
            if (request.getDateRangeFilter().getGte() != null) {
                params.add(request.getDateRangeFilter().getGte());
                from.append("and n.create_time_millis >= ?").append(params.size()).append(' ');
            }
            if (request.getDateRangeFilter().getLte() != null) {
                params.add(Long.valueOf(request.getDateRangeFilter().getLte().toString()));
                from.append("and n.create_time_millis <= ?").append(params.size()).append(' ');
            }
        }
        final List<NotificationDetails> list = new ArrayList<>();
        for (Object[] r : rows("select n.id, n.vendor_id, n.user_id, n.name, n.patient_name, n.vendor_prescription_refrence_id, n.prescription_id, "
                + "n.create_time_millis, n.status, n.update_time_millis, n.message, n.order_time_millis" + from
                + "order by n.create_time_millis " + direction(request.getOrderBy()), params, limit(request.getLimit()), request.getOffset())) {
            list.add(NotificationDetails.builder().id(lng(r[0])).vendorId(str(r[1])).userId(str(r[2])).name(str(r[3])).patientName(str(r[4]))
                    .vendorPrescriptionRefrenceId(str(r[5])).prescriptionId(str(r[6])).createTimeMillis(lng(r[7])).status(str(r[8]))
                    .updateTimeMillis(lng(r[9])).message(str(r[10])).orderTimeMillis(lng(r[11])).build());
        }
        // Unless countQueryEnabled is TRUE no count query runs, and the total is only the size of
        // this page.
        final long total = Boolean.TRUE.equals(request.getCountQueryEnabled()) ? count(from.toString(), params) : list.size();
        return new DataTableResponse<>(list, total, total, null);
    }

    /**
     * Pages the vendor's patients by creation time, mapping remote_patient_id to
     * externalPatientId.
     */
    public DataTableResponse<List<PatientDetails>> searchPatient(final SearchPatientRequest request) {
        final List<Object> params = new ArrayList<>(Collections.singletonList(request.getVendorId()));
        final String from = " from patients p where p.vendor_id = ?1 ";
        final List<PatientDetails> list = new ArrayList<>();
        for (Object[] r : rows("select p.id, concat_ws(' ', p.first_name, p.last_name), p.phone, p.dob_millis, p.group_id, p.remote_patient_id" + from
                + "order by p.create_time_millis " + direction(request.getOrderBy()), params, limit(request.getLimit()), offset(request.getOffset()))) {
            list.add(PatientDetails.builder().id(str(r[0])).fullName(str(r[1])).phone(str(r[2])).dob(lng(r[3])).groupId(str(r[4]))
                    .externalPatientId(str(r[5])).build());
        }
        final long total = count(from, params);
        return new DataTableResponse<>(list, total, total, null);
    }

    /**
     * Adds the vendor filter and, for non-blank text, a lowercase trimmed contains match: " Ra "
     * binds "%ra%".
     */
    private static void vendorAndText(final StringBuilder sb, final List<Object> params, final DataTableSearchRequest request,
                                      final String vendorColumn, final String textExpression) {
        appendEquals(sb, params, vendorColumn, request.getVendorId());
        if (StringUtils.isNotBlank(request.getSearchText())) {
            params.add("%" + request.getSearchText().trim().toLowerCase() + "%");
            sb.append("and lower(").append(textExpression).append(") like ?").append(params.size()).append(' ');
        }
    }

    /**
     * Blank values add nothing; a value adds "and column = ?n", where n is its new 1-based
     * position in params.
     */
    private static void appendEquals(final StringBuilder sb, final List<Object> params, final String column, final String value) {
        if (StringUtils.isNotBlank(value)) {
            params.add(value);
            sb.append("and ").append(column).append(" = ?").append(params.size()).append(' ');
        }
    }

    /** The sort column only from the allowed names, never from the request text itself. */
    private static String sortColumn(final String sortBy, final String fallback, final String... allowed) {
        // Returns the request's own value only when it is one of the allowed names, and the
        // fallback otherwise, including for null.
        return sortBy != null && Arrays.asList(allowed).contains(sortBy) ? sortBy : fallback;
    }

    /**
     * Case-insensitive: "asc" gives "ASC", while null or "up" gives "DESC".
     */
    private static String direction(final String orderBy) {
        return orderBy != null && ORDER_DIRECTIONS.contains(orderBy.toUpperCase()) ? orderBy.toUpperCase() : "DESC";
    }

    /**
     * Null, zero or negative limits become 10.
     */
    private static Integer limit(final Integer limit) {
        return limit == null || limit <= 0 ? 10 : limit;
    }

    /**
     * Null or negative offsets become 0.
     */
    private static int offset(final Integer offset) {
        return offset == null || offset < 0 ? 0 : offset;
    }

    /**
     * Casts rawRows for multi-column selects, where each row is an Object[].
     */
    @SuppressWarnings("unchecked")
    private List<Object[]> rows(final String sql, final List<Object> params, final Integer limit, final int offset) {
        return (List<Object[]>) rawRows(sql, params, limit, offset);
    }

    /**
     * Binds params in list order to ?1, ?2 and so on; the offset applies only together with a
     * limit.
     */
    private List<?> rawRows(final String sql, final List<Object> params, final Integer limit, final int offset) {
        final Query query = entityManager.createNativeQuery(sql);
        for (int i = 0; i < params.size(); i++) {
            query.setParameter(i + 1, params.get(i));
        }
        if (limit != null) {
            query.setMaxResults(limit);
            // A negative offset is clamped to 0 before paging.
            query.setFirstResult(Math.max(offset, 0));
        }
        return query.getResultList();
    }

    /**
     * Prefixes the from clause with select count(*) and binds the same params; the single result's
     * numeric type depends on the driver, hence the conversion through Number.
     */
    private long count(final String from, final List<Object> params) {
        final Object n = rawRows("select count(*)" + from, params, null, 0).get(0);
        return ((Number) n).longValue();
    }

    /**
     * Null stays null; any other value becomes its toString text.
     */
    private static String str(final Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * Null stays null; numeric columns of any width become Long.
     */
    private static Long lng(final Object o) {
        return o == null ? null : ((Number) o).longValue();
    }

    /**
     * Accepts a Boolean or a number, non-zero meaning true.
     */
    private static Boolean bool(final Object o) {
        if (o == null) {
            return null;
        }
        return o instanceof Boolean ? (Boolean) o : ((Number) o).intValue() != 0;
    }
}

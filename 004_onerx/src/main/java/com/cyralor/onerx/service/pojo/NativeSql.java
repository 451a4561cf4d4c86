/*
 * Holds SQL and entity-query text as string constants, with no behaviour of its own. Most list
 * queries come in pairs, a row query and a count query over the same tables and filters, so
 * binding the same arguments to both keeps a page and its total consistent. Three binding styles
 * appear: indexed ?1/?2 placeholders, bare ? placeholders bound strictly by position, and named
 * :name parameters, and each constant must be run through an API that understands its style.
 * Several constants end in a space or an always-true condition, or lack a SELECT or FROM, so that
 * further clauses or fragments can be concatenated onto them.
 */
package com.cyralor.onerx.service.pojo;

public class NativeSql {

	/**
	 * None of the autosuggest LIKE patterns contain a wildcard, so ?1 must carry any % itself;
	 * binding "para%" matches names starting with "para", while a bare "para" matches only that
	 * exact text.
	 */
	public static final String ADVISE_AUTOSUGGEST_QUERY = "select ds.* from advises ds where ds.advise like ?1";

	public static final String ADVISE_AUTOSUGGEST_COUNT_QUERY = "select count(*) from advises ds where ds.advise like ?1";

	public static final String DIAGNOSIS_AUTOSUGGEST_QUERY = "select ds.* from diagnosis ds where ds.diagnosis_name like ?1";

	public static final String DIAGNOSIS_AUTOSUGGEST_COUNT_QUERY = "select count(*) from diagnosis ds where ds.diagnosis_name like ?1";
	
	public static final String SYMPTOM_AUTOSUGGEST_QUERY = "select ds.* from symptoms ds where ds.symptom_name like ?1";

	public static final String SYMPTOM_AUTOSUGGEST_COUNT_QUERY = "select count(*) from symptoms ds where ds.symptom_name like ?1";
	
	public static final String TEST_AUTOSUGGEST_QUERY = "select ds.* from tests ds where ds.test_name like ?1";

	public static final String TEST_AUTOSUGGEST_COUNT_QUERY = "select count(*) from tests ds where ds.test_name like ?1";
	
	/**
	 * Matches against search_name rather than a display column, so the suggestion text depends on
	 * how that column is filled.
	 */
	public static final String MEDICINE_AUTOSUGGEST_QUERY = "select ms.* from medicines ms where ms.search_name like ?1";

	public static final String MEDICINE_AUTOSUGGEST_COUNT_QUERY = "select count(*) from medicines ms where ms.search_name like ?1";

	/**
	 * Bare ? placeholders are bound by position: vendor id, name pattern, page size, then offset.
	 * DISTINCT collapses the same medicine name across many prescriptions into one suggestion.
	 */
	public static final String ORDERED_MEDICINE_AUTOSUGGEST_QUERY = "select distinct pmd.medicine_name from prescription_master_details pd, prescription_medicine_details pmd where pd.id = pmd.prescription_id and pd.vendor_id = ? and pmd.medicine_name like ? limit ? offset ?";

	/**
	 * Binds the prescription as ?1 and the doctor as ?2, so the doctor name comes from the
	 * argument rather than from the prescription row. Left joins keep the prescription when no
	 * medicines exist, giving one row with a null medicine name; with three medicines it gives
	 * three rows repeating both names. concat_ws skips null name parts instead of nulling the
	 * whole name.
	 */
	public static final String GET_CONSULTATION_CONTEXT_BY_PRESCRIPTION_ID = "select concat_ws(' ', d.first_name, d.last_name), concat_ws(' ', p.first_name, p.last_name), pmd.medicine_name from prescription_master_details pd left join doctors d on d.id = ?2 left join patients p on p.id = pd.patient_id left join prescription_medicine_details pmd on pmd.prescription_id = pd.id where pd.id = ?1";
	
	public static final String GET_PATIENT_DOCUMENT_QUERY = "select pd.id,pd.patient_id, pd.prescription_id, pd.appointment_id , pd.is_url , pd.document_type , pd.description , pd.create_time_millis , pd.document_group_id  , GROUP_CONCAT(pd.file_name separator '@_@') as file_name  from patient_document pd where pd.patient_id = ?1 group by pd.document_group_id ";

	/**
	 * Counts distinct document groups rather than rows, matching the one-row-per-group shape of
	 * the query above.
	 */
	public static final String GET_PATIENT_DOCUMENT_COUNT_QUERY = "select COUNT(DISTINCT pd.document_group_id) from patient_document pd where pd.patient_id = ?1";
	
	/**
	 * Returns the newest vitals first and caps them at ?2 rows; the count query ignores that cap
	 * and reports every record for the patient.
	 */
	public static final String FETCH_PATIENT_VITALS_QUERY = "select pv.* from patient_vitals pv where pv.patient_id = ?1 order by pv.create_time_millis desc limit ?2";

	public static final String FETCH_PATIENT_VITALS_COUNT_QUERY = "select count(*) from patient_vitals pv where pv.patient_id = ?1";

	/**
	 * Same as the patient-wide vitals query but also filtered by appointment ?2, with the cap
	 * moving to ?3.
	 */
	public static final String FETCH_PATIENT_VITALS_APPOINTMENT_QUERY = "select pv.* from patient_vitals pv where pv.patient_id = ?1 and pv.appointment_id=?2 order by pv.create_time_millis desc limit ?3";

	public static final String FETCH_PATIENT_VITALS_APPOINTMENT_COUNT_QUERY = "select count(*) from patient_vitals pv where pv.patient_id = ?1 and pv.appointment_id=?2";

	/**
	 * Base for appointment search; the trailing space lets a WHERE, ORDER BY or LIMIT be appended.
	 * The inner join drops appointments without a patient row, while the left joins keep
	 * appointments without a family or prescription, leaving those columns null.
	 */
	public static final String APPOINTMENT_SEARCH_QUERY = "SELECT  appointment.id, appointment.patient_id, appointment.doctor_id, appointment.vendor_id, appointment.vendor_appointment_id, appointment.is_active, appointment.vendor_order_id , appointment.status, appointment.appointment_start, appointment.appointment_end, appointment.group_id, patient.remote_Patient_Id, patient.first_Name, patient.last_Name, patient.email, patient.phone, patient.dob_Millis, patient.gender, pmd.id as prescription_id, family.family_short_name, family.ext_family_id FROM appointments appointment inner join patients patient on patient.id = appointment.patient_id left join family_details family on family.id = appointment.group_id left join prescription_master_details pmd on pmd.vendor_prx_ref_id = appointment.vendor_order_id ";

	/**
	 * Uses the same joins as the search query, so appended filters must match for the count to
	 * equal the number of search rows.
	 */
	public static final String APPOINTMENT_SEARCH_COUNT_QUERY = "SELECT count(*) as rownum FROM appointments appointment inner join patients patient on patient.id = appointment.patient_id left join family_details family on family.id = appointment.group_id left join prescription_master_details pmd on pmd.vendor_prx_ref_id = appointment.vendor_order_id ";

	/**
	 * Picks the most recently created valid prescription for a patient and doctor, or no row if
	 * none exists.
	 */
	public static final String GET_LAST_ACTIVE_PRESCRIPTION = "select prescription.* from prescription_master_details prescription where prescription.patient_id = ?1 and prescription.doctor_id = ?2 and is_valid=true order by create_time_millis desc limit 1";

	/**
	 * The limit applies to the single count row, so this counts every matching valid prescription,
	 * not only the latest.
	 */
	public static final String GET_LAST_ACTIVE_PRESCRIPTION_COUNT = "select count(*) from prescription_master_details prescription where prescription.patient_id = ?1 and prescription.doctor_id = ?2 and is_valid=true order by create_time_millis desc limit 1";

	public static final String GET_LAST_ACTIVE_PRESCRIPTION_FOR_APPOINTMENT = "select prescription.* from prescription_master_details prescription where prescription.patient_id = ?1 and prescription.appointment_id = ?2 and is_valid=true order by create_time_millis desc limit 1";

	public static final String GET_LAST_ACTIVE_PRESCRIPTION_FOR_APPOINTMENT_COUNT = "select count(*) from prescription_master_details prescription where prescription.patient_id = ?1 and prescription.appointment_id = ?2 and is_valid=true order by create_time_millis desc limit 1";

	public static final String GET_PRESCRIPTION_DETAILS_LIST_QUERY = "select pd.* from prescription_master_details pd where pd.patient_id = ?1 and pd.doctor_id = ?2 ";

	public static final String GET_PRESCRIPTION_DETAILS_LIST_COUNT_QUERY = "select COUNT(*) from prescription_master_details pd where pd.patient_id = ?1 and pd.doctor_id = ?2 ";

	/**
	 * Unlike its neighbours this selects the alias itself and names camelCase properties such as
	 * vendorId, so it only runs as an entity query. An entry applies when ?3 is at most maxAge and
	 * ?4 at least minAge; passing the patient age as both gives minAge <= age <= maxAge.
	 */
	public static final String PREVENTIVE_CARE_BY_GENDER_AND_AGE_QUERY = "SELECT vpc FROM vendor_preventive_care vpc WHERE vpc.vendorId = ?1 AND vpc.gender = ?2 AND vpc.maxAge >= ?3 AND vpc.minAge <= ?4 order by vpc.category ASC, vpc.name ASC";

	public static final String GET_ALL_PREVENTIVE_CARE_FOR_PRESCRIPTION_APPOINTMENT = "Select ppc.* from patient_preventive_care ppc where patient_id = ?1 and prescription_id= ?2";

	public static final String GET_ALL_PREVENTIVE_CARE_FOR_PRESCRIPTION_APPOINTMENT_COUNT = "Select count(*) from patient_preventive_care ppc where patient_id = ?1 and prescription_id= ?2";

	/**
	 * Deletes by primary key alone; no patient or prescription check limits which row is removed.
	 */
	public static final String DELETE_PREVENTIVE_CARE_FOR_PATIENT_BY_ID = "delete from patient_preventive_care ppc where id = ?1";

	/**
	 * The always-true id condition lets callers append filters that each start with "and".
	 */
	public static final String PATIENT_SEARCH_QUERY = "SELECT * FROM patients patient WHERE id is not null ";

	public static final String PATIENT_SEARCH_COUNT_QUERY = "SELECT count(*) as rownum FROM patients patient WHERE id is not null ";

	/**
	 * Five positional values in order: vendor id, phone pattern, email pattern, then first-name
	 * and last-name patterns. Names are upper-cased before matching, so their patterns must be
	 * upper-case; phone and email are compared as stored.
	 */
	public static final String PATIENT_AUTOSUGGEST_SEARCH_QUERY = "SELECT * FROM patients WHERE vendor_id = ? and (phone like ? or email like ? or upper(first_name) like ? or upper(last_name) like ?) ";

    /**
     * The inner join to the per-prescription medicine aggregate drops prescriptions that have no
     * medicine rows. Millisecond timestamps are divided by 1000 for FROM_UNIXTIME and shown as
     * day, abbreviated month, year and time; all medicine names of a prescription arrive as one
     * comma-joined string.
     */
    public static final String PRESCRIPTION_SEARCH_QUERY = "select p.first_name, p.last_name, p.email, p.phone, p.dob_millis,p.gender, p.remote_patient_id, DATE_FORMAT(FROM_UNIXTIME(pmd.create_time_millis /1000), '%d-%b-%Y %T') as created_date, DATE_FORMAT(FROM_UNIXTIME(pmd.approval_time_millis /1000), '%d-%b-%Y %T') as approved_date, u.name as created_by, concat(d.first_name ,' ', d.last_name) as assigned_doctor, t.medicines, pmd.* from prescription_master_details pmd join (select prescription_id , GROUP_CONCAT(pm.medicine_name) as medicines from  prescription_medicine_details pm group by prescription_id)as t on pmd.id = t.prescription_id left join patients p on pmd.patient_id  = p.id left join users u on pmd.create_by  = u.id left join doctors d on pmd.doctor_id  = d.id where pmd.id is not null ";

    /**
     * Repeats the full join, including the medicine aggregate, so the count excludes the same
     * medicine-less prescriptions as the search.
     */
    public static final String PRESCRIPTION_SEARCH_COUNT_QUERY = "select count(*) as rownum from prescription_master_details pmd join (select prescription_id , GROUP_CONCAT(pm.medicine_name) as medicines from  prescription_medicine_details pm group by prescription_id)as t on pmd.id = t.prescription_id left join patients p on pmd.patient_id  = p.id left join users u on pmd.create_by  = u.id left join doctors d on pmd.doctor_id  = d.id where pmd.id is not null ";

	/**
	 * Vendor id first, then the same upper-case pattern for first and last name.
	 */
	public static final String DOCTOR_AUTOSUGGEST_QUERY = "SELECT * FROM doctors WHERE vendor_id = ? and (upper(first_name) like ? or upper(last_name) like ?) ";

	/**
	 * Positional order is vendor id, upper-case name pattern, upper-case email pattern, then
	 * mobile pattern compared as stored.
	 */
	public static final String USER_AUTOSUGGEST_QUERY = "SELECT * FROM users WHERE vendor_id = ? and (upper(name) like ? or upper(email) like ? or mobile like ?) ";

	/**
	 * Returns the oldest draft or on-hold prescription for a vendor and doctor; upper() makes the
	 * status match case-insensitive.
	 */
	public static final String GET_NEXT_DRAFT_OR_HOLD_RX_ID = "select prescription.id from prescription_master_details prescription where prescription.vendor_id = ?1 and prescription.doctor_id = ?2 and upper(prescription.status) in ('DRAFT', 'HOLD') ORDER BY prescription.create_time_millis ASC limit 1";

	/**
	 * Returns the first draft or on-hold prescription created strictly after the reference
	 * prescription ?3. A prescription with exactly the same creation time as the reference is
	 * never returned, and if ?3 does not exist the subquery is null and nothing matches.
	 */
	public static final String GET_NEXT_DRAFT_OR_HOLD_RX_ID_WITH_REFERENCE_RX = "select prescription.id from prescription_master_details prescription where prescription.vendor_id = ?1 and prescription.doctor_id = ?2 and upper(prescription.status) in ('DRAFT', 'HOLD') and prescription.create_time_millis > (select create_time_millis from prescription_master_details where id = ?3) ORDER BY prescription.create_time_millis ASC limit 1";

	/**
	 * Comma joins act as inner joins, so doctors without a prescription config or vendor row are
	 * left out. Appended filters start with "and".
	 */
	public static final String DOCTOR_SEARCH_QUERY = "select v.name as vendor_name, d.*, dpc.signature from doctors d, doctor_prescription_config dpc, vendors v where d.id = dpc.doctor_id  and d.vendor_id  = v.id ";

	/**
	 * Keeps doctors whose leave range does not contain :searchDate. If either leave bound is null,
	 * the IS NOT NULL test makes the inner conjunction false, NOT turns it true, and the doctor is
	 * kept. Rows are ordered by id so limit and offset give stable pages.
	 */
	public static final String AVAILABLE_DOCTOR_SEARCH_QUERY = "SELECT * FROM doctors d  WHERE d.vendor_id = :vendorId and not (   :searchDate BETWEEN d.leave_from and d.leave_to    AND d.leave_from IS NOT NULL    AND d.leave_to IS NOT NULL) order by d.id limit :limit offset :offset";
	public static final String COUNT_AVAILABLE_DOCTOR_SEARCH_QUERY = "SELECT count(*) FROM doctors d WHERE d.vendor_id = :vendorId and NOT (   :searchDate BETWEEN d.leave_from and d.leave_to     AND d.leave_from IS NOT NULL    AND d.leave_to IS NOT NULL)";

	/**
	 * A doctor qualifies through a weekly slot on that weekday or an available override on that
	 * date; a weekly-slot match alone qualifies, whatever overrides exist. The inner join needs a
	 * user row sharing the doctor id, and COALESCE prefers the user's profile picture. Positional
	 * values are day of week, then override date.
	 */
	public static final String AVAILABLE_BY_DATE_DOCTOR_SEARCH_QUERY = "SELECT d.id, d.first_name, d.last_name, d.speciality, d.gender, d.registration_no, d.education, d.experience_since_year, COALESCE(u.profile_pic, d.profile_pic) AS profile_pic_url, d.supported_languages FROM doctors d inner join users u on u.id=d.id Where ( EXISTS (SELECT 1 FROM doctor_weekly_schedule dws WHERE dws.doctor_id = d.id AND dws.day_of_week = ? ) OR EXISTS (SELECT 1 FROM doctor_schedule_overrides dso WHERE dso.doctor_id = d.id AND dso.override_date = ? AND dso.available = 1 ) )  AND d.status=1 ";

	public static final String COUNT_AVAILABLE_BY_DATE_DOCTOR_SEARCH_QUERY = "SELECT count(*) as rownum FROM doctors d inner join users u on u.id=d.id Where ( EXISTS (SELECT 1 FROM doctor_weekly_schedule dws WHERE dws.doctor_id = d.id AND dws.day_of_week = ? ) OR EXISTS (SELECT 1 FROM doctor_schedule_overrides dso WHERE dso.doctor_id = d.id AND dso.override_date = ? AND dso.available = 1 ) )  AND d.status=1 ";

	/**
	 * Same comma joins as the doctor search, so both drop the same doctors.
	 */
	public static final String DOCTOR_SEARCH_COUNT_QUERY = "select count(*) as rownum from doctors d, doctor_prescription_config dpc, vendors v where d.id = dpc.doctor_id  and d.vendor_id  = v.id ";

	/**
	 * Marks every notification of a prescription and vendor as cleared and stamps ?3 as the update
	 * time; the variant below narrows this to one user instead of one vendor.
	 */
	public static final String CLEAR_ALL_NOTIFICATIONS_BY_RXID = "update notifications set status = 'CLEARED', update_time_millis = ?3 where prescription_id = ?1 and vendor_id = ?2";

	public static final String CLEAR_NOTIFICATIONS_BY_RXID_AND_USERID = "update notifications set status = 'CLEARED', update_time_millis = ?3 where prescription_id = ?1 and user_id = ?2";

	/**
	 * Already has a join condition in its WHERE clause, so appended filters start with "and", like
	 * its count query.
	 */
	public static final String NOTIFICATION_SEARCH_QUERY = "select pmd.create_time_millis, n.* from notifications n, prescription_master_details pmd where n.vendor_prescription_refrence_id = pmd.vendor_prx_ref_id ";

	public static final String NOTIFICATION_SEARCH_COUNT_QUERY = "select count(*) as rownum  from notifications n inner join prescription_master_details pmd on n.vendor_prescription_refrence_id = pmd.vendor_prx_ref_id where n.id is not null ";

	/**
	 * DISTINCT removes only identical whole lists before joining them with commas, so an id
	 * present in two different lists appears twice in the result; no matching row gives a single
	 * null.
	 */
	public static final String GET_ALL_NOTIFICATION_USERID_BY_RX_ID = "select GROUP_CONCAT(DISTINCT notified_user_ids) as notified_user_ids from notifications where vendor_id = ?2 and prescription_id = ?1 and notified_user_ids is not null";

	/**
	 * Argument order is reversed here: ?1 is the prescription and ?2 the vendor.
	 */
	public static final String GET_ALL_NEW_NOTIFICATION_BY_RXID_VENDORID = "select * from notifications where vendor_id = ?2 and prescription_id = ?1 and status ='NEW'";
	
	/**
	 * FIND_IN_SET returns the position of ?2 within the comma-separated notified_user_ids, and any
	 * non-zero position counts as a match, so the user id must equal one list entry exactly.
	 * Oldest notifications come first.
	 */
	public static final String FIND_OUTSTANDING_NOTIFICATIONS_FOR_DOCTOR = "select * from notifications where status = 'NEW' and create_time_millis >= ?1 and FIND_IN_SET(?2, notified_user_ids) order by create_time_millis asc";
	
	/**
	 * Returns the id of the most recently updated call audit row, not its caller_id.
	 */
	public static final String GET_LATEST_CALLER_ID_BY_RXID = "select id from call_audit where prescription_id = ?1 order by update_time_millis desc limit 1 offset 0";
	
	/**
	 * Skips calls with no caller_id, so this can return an older call than the query above.
	 */
	public static final String GET_LATEST_DIALLED_FROM_BY_RXID = "select caller_id from call_audit where prescription_id = ?1 and caller_id is not null order by update_time_millis desc limit 1";
	
	public static final String FIND_ALL_ACTIVE_DOCTORS_BY_VENDOR_ID = "select * from doctors where vendor_id = ? and status = true and block_order = false ";
	
	public static final String GET_ALL_NEW_NOTIFICATION_BY_USERID = "select count(*) from notifications where user_id = ?1 and status ='NEW'";
	
	public static final String CLEAR_ALL_NOTIFICATIONS_BY_USER_ID = "update notifications set status = 'CLEARED', update_time_millis = ?2 where user_id = ?1";
	
	/**
	 * Lists every user except those with the ONE_RX_DOCTOR role; appended filters start with
	 * "and".
	 */
	public static final String USER_SEARCH_QUERY = "select * from users where role_name !='ONE_RX_DOCTOR' ";

	public static final String USER_SEARCH_COUNT_QUERY = "select count(*) as rownum from users where role_name !='ONE_RX_DOCTOR'  ";
	
	/**
	 * For each prescription of the vendor, compares its medicine row count with the number of
	 * entries in the linked order's medicines JSON array, and keeps only prescriptions with fewer
	 * medicines than the order; an order listing 4 medicines with a prescription holding 3 is
	 * returned. Orders are matched by pharmacy order id and vendor.
	 */
	public static final String ORDER_PRESCRIPTION_MAP = "select * from ( select pmd.prescription_id,pm.vendor_prx_ref_id , t.pharmacy_order_id,  count(*) as mcount, t.ocount from prescription_master_details  pm, prescription_medicine_details pmd, (select pharmacy_order_id , vendor_id as order_vendor_id, JSON_LENGTH(order_request->'$.medicines') as ocount from orders o) t where pm.id = pmd.prescription_id and pm.vendor_prx_ref_id  = t.pharmacy_order_id and t.order_vendor_id = pm.vendor_id and vendor_id = ? group by  pmd.prescription_id) k where k.mcount < k.ocount";
	
	/**
	 * Durations are millisecond differences divided by 1000, giving seconds with a fraction.
	 * Initial_Rx_creation_time subtracts create time from itself and is always zero, and
	 * Rx_Rejected_At is simply the last update time. Appended filters start with "and".
	 */
	public static final String ORDER_ANALYTICS_COMMON_QUERY = " select  `pmd`.`vendor_id` AS `vendor_id`, `pmd`.vendor_prx_ref_id AS `pharmacy_order_id`,  `pmd`.`create_time_millis` AS `order_time_millis`,`pmd`.`id` AS `rx_id`,  `pmd`.`create_time_millis` AS `create_time_millis`, `pmd`.`assignment_time_millis` AS `assignment_time_millis`,  `pmd`.`first_assignment_time_millis` AS `first_assigned`, `pmd`.`assignment_time_millis` AS `last_assigned`, `pmd`.`approval_time_millis` AS `approval_time_millis`,  `pmd`.`update_time_millis` AS `update_time_millis`,  `pmd`.`finishing_time_millis` AS `finishing_time_millis`,  from_unixtime((`pmd`.`create_time_millis` / 1000)) AS `Order_Received_At`,  from_unixtime((`pmd`.`create_time_millis` / 1000)) AS `Initial_Rx_Created_At`,  from_unixtime((`pmd`.`first_assignment_time_millis` / 1000)) AS `Rx_Assigned_At`,  from_unixtime((`pmd`.`approval_time_millis` / 1000)) AS `Rx_Approved_At`,  from_unixtime((`pmd`.`update_time_millis` / 1000)) AS `Rx_Rejected_At`,  from_unixtime((`pmd`.`finishing_time_millis` / 1000)) AS `Rx_finished_At`,  ((`pmd`.`create_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `Initial_Rx_creation_time`,  ((`pmd`.`first_assignment_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `rx_create_assign_time`,  ((`pmd`.`approval_time_millis` - `pmd`.`assignment_time_millis`) / 1000) AS `rx_assign_approve_time`,  ((`pmd`.`update_time_millis` - `pmd`.`assignment_time_millis`) / 1000) AS `rx_assign_update_time`,  ((`pmd`.`approval_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `rx_order_approve_time`,  ((`pmd`.`finishing_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `rx_order_complete_time`,  ((`pmd`.`finishing_time_millis` - `pmd`.`assignment_time_millis`) / 1000) AS `rx_assign_complete_time`,  ((`pmd`.`update_time_millis` - `pmd`.`create_time_millis`) / 1000) AS `rx_order_update_time`,  `pmd`.`on_hold_count` AS `Hold_Count`,`pmd`.`status` AS `status`, `pmd`.`is_scheduled`,  `pmd`.`hold_or_rejection_reason` AS `hold_or_rejection_reason`,`pmd`.`reject_reason_language` AS `reject_reason_language`,`pmd`.`reject_patient_reason` AS `reject_patient_reason`, `pmd`.`patient_id` AS `patient_id`, `pmd`.`doctor_id` AS `doctor_id` from `prescription_master_details` `pmd` where pmd.id is not null ";

	/**
	 * Column list without SELECT or FROM, meant to sit between a SELECT keyword and
	 * ORDER_SEARCH_COMMON_QUERY. TIMESTAMPDIFF counts whole seconds, so a 1,500 ms gap gives 1
	 * here, while the analytics query above gives 1.5.
	 */
	public static final String ORDER_SEARCH_COLUMNS_QUERY = " CONCAT(p.first_name, ' ', p.last_name) AS patient,  CONCAT(d.first_name, ' ', d.last_name) AS doctor,  o.pharmacy_order_id, o.order_time_millis, pmd.id AS rx_id, pmd.total_call_count as call_count, pmd.vendor_id, pcr.total_points AS call_rating_points,  `pmd`.`first_assignment_time_millis` as `first_assigned`, `pmd`.`assignment_time_millis` as `last_assigned`,  pmd.status, pmd.hold_or_rejection_reason, pmd.reject_reason_language, pmd.reject_patient_reason, pmd.patient_id, pmd.doctor_id,  pmd.create_time_millis, pmd.approval_time_millis, pmd.update_time_millis, pmd.finishing_time_millis, pmd.on_hold_count,  0 AS `Initial_Rx_creation_time`,  FROM_UNIXTIME(pmd.create_time_millis / 1000) AS Order_Received_At,  FROM_UNIXTIME(pmd.create_time_millis / 1000) AS Initial_Rx_Created_At,  FROM_UNIXTIME(pmd.first_assignment_time_millis / 1000) AS Rx_Assigned_At,  FROM_UNIXTIME(pmd.assignment_time_millis / 1000) AS last_Rx_Assigned_At,  FROM_UNIXTIME(pmd.approval_time_millis / 1000) AS Rx_Approved_At,  FROM_UNIXTIME(pmd.update_time_millis / 1000) AS Rx_Rejected_At,  FROM_UNIXTIME(pmd.finishing_time_millis / 1000) AS Rx_finished_At,  TIMESTAMPDIFF(SECOND, FROM_UNIXTIME(pmd.create_time_millis / 1000), FROM_UNIXTIME(pmd.first_assignment_time_millis / 1000)) AS rx_create_assign_time,  TIMESTAMPDIFF(SECOND, FROM_UNIXTIME(pmd.assignment_time_millis / 1000), FROM_UNIXTIME(pmd.approval_time_millis / 1000)) AS rx_assign_approve_time,  TIMESTAMPDIFF(SECOND, FROM_UNIXTIME(pmd.assignment_time_millis / 1000), FROM_UNIXTIME(pmd.update_time_millis / 1000)) AS rx_assign_update_time,  TIMESTAMPDIFF(SECOND, FROM_UNIXTIME(pmd.create_time_millis / 1000), FROM_UNIXTIME(pmd.approval_time_millis / 1000)) AS rx_order_approve_time,  TIMESTAMPDIFF(SECOND, FROM_UNIXTIME(pmd.create_time_millis / 1000), FROM_UNIXTIME(pmd.finishing_time_millis / 1000)) AS rx_order_complete_time,  TIMESTAMPDIFF(SECOND, FROM_UNIXTIME(pmd.assignment_time_millis / 1000), FROM_UNIXTIME(pmd.finishing_time_millis / 1000)) AS rx_assign_complete_time,  TIMESTAMPDIFF(SECOND, FROM_UNIXTIME(pmd.create_time_millis / 1000), FROM_UNIXTIME(pmd.update_time_millis / 1000)) AS rx_order_update_time ";
	
	/**
	 * A FROM-clause fragment: it starts at hours_cte and leaves the derived table open after its
	 * WHERE, so extra conditions, a closing parenthesis, an alias and a join condition must be
	 * appended.
	 */
	public static final String ORDER_RECONCILED_COMMON_QUERY = " hours_cte h LEFT JOIN (SELECT `aor`.rx_id,`aor`.`status` AS `status`,`aor`.`total_calls` AS `total_call_count`,`aor`.`order_time_millis` AS `order_time_millis`from `analytics_order_reconciled` `aor` where `aor`.`rx_id` is not null ";

	/**
	 * Supplies the aliases o, pmd, d, p and pcr used by the order search columns. The inner joins
	 * drop orders without a prescription or patient, while missing doctors and ratings come back
	 * as nulls.
	 */
	public static final String ORDER_SEARCH_COMMON_QUERY = "FROM orders o  INNER JOIN prescription_master_details pmd ON o.pharmacy_order_id = pmd.vendor_prx_ref_id  LEFT JOIN doctors d ON pmd.doctor_id = d.id  INNER JOIN patients p ON pmd.patient_id = p.id  LEFT JOIN prescription_call_rating pcr ON pcr.prescription_id = pmd.id ";
	
	/**
	 * Each one-to-many left join multiplies rows, so a prescription with 2 assignment history
	 * rows, 3 medicines and 2 calls yields 12 rows that the reader must group back by rx_id.
	 * Doctor names come from the assignment history doctor, not the prescription's current doctor.
	 */
	public static final String ORDER_EXPORT_NEW_QUERY = "SELECT p.first_name, p.last_name, p.id, d.first_name, d.last_name, pmd.vendor_prx_ref_id AS pharmacy_order_id, pmd.order_time_millis, pmd.id AS rx_id, pmd.vendor_prx_ref_id, pmd.total_call_count AS call_count, pcr.total_points AS call_rating_points, pmd.status, pmd.hold_or_rejection_reason, pmd.on_hold_count, pmd.reject_reason_language, pmd.reject_patient_reason,  pmd.first_assignment_time_millis AS first_assigned, pmd.assignment_time_millis AS last_assigned, pmd.create_time_millis, pmd.approval_time_millis, pmd.update_time_millis,  pmd.finishing_time_millis, pmah.id, pmah.doctor_id, pmah.assignment_time_millis, pmah.update_time_millis, pmah.assigned, pmdd.id as medicine_id, pmdd.medicine_name, pmdd.salt_composition, ca.id, ca.doctor_id, ca.update_time_millis, ca.init_time_millis, ca.call_start_time, ca.call_end_time, ca.duration, ca.status, ca.disconnected_by  FROM prescription_master_details pmd  INNER JOIN patients p ON pmd.patient_id = p.id  LEFT JOIN prescription_call_rating pcr ON pcr.prescription_id = pmd.id  LEFT JOIN call_audit ca ON ca.pharmacy_order_id = pmd.vendor_prx_ref_id AND ca.vendor_id = pmd.vendor_id  LEFT JOIN prescription_master_audit_history pmah ON pmah.prescription_id = pmd.id  LEFT JOIN prescription_medicine_details pmdd ON pmdd.prescription_id = pmd.id  LEFT JOIN doctors d ON pmah.doctor_id = d.id ";

	/**
	 * Argument order is reversed: ?1 is the doctor to exclude and ?2 the vendor. It counts rows
	 * with action 'A', not distinct doctors.
	 */
	public static final String GET_ALL_ACTIVE_DOCTORS_BY_VENDOR_WITH_EXCLUDE_CURRENT_LOGIN_DOCTOR = "select count(*) as rownum from doctor_active_status where vendor_id = ?2 and doctor_id <> ?1 and action = 'A' ";

	public static final String GET_ALL_ACTIVE_DOCTORS_BY_VENDOR_ID = "select doctor_id from doctor_active_status where vendor_id = ?1 and action = 'A' ";

	public static final String AUDIT_DOCTOR_ACTIVITY_QUERY = "select aud.*, concat(d.first_name, ' ', d.last_name) as name, d.email, d.phone from doctors d, aud_doctor_status aud where d.id = aud.doctor_id ";

	public static final String AUDIT_DOCTOR_ACTIVITY_COUNT_QUERY = "select count(*) as rownum from doctors d, aud_doctor_status aud where d.id = aud.doctor_id ";

	/**
	 * Status is compared with exact values 'Draft' and 'Hold', unlike the upper() match elsewhere,
	 * and drafts or holds from cancellation or non-working hours are skipped. Oldest first.
	 */
	public static final String ASSIGNED_RX_TO_DOCTOR = "select id from prescription_master_details pmd where pmd.vendor_id = ? and pmd.doctor_id = ? and pmd.status in ('Draft', 'Hold') and pmd.hold_after_cancellation = false and pmd.created_in_non_working_hour = false and assigned = true order by create_time_millis asc";

	/**
	 * Returns the strings 'true' or 'false' rather than a boolean, and always exactly one row.
	 */
	public static final String IS_FILE_UPLOAD_SUCCESS_QUERY = "select CASE WHEN EXISTS (select 1 from webhook_audit_history where vendor_id = ?1 and prescription_id = ?2 and event_name = 'RX_UPLOAD' and status = 'Success') THEN 'true' ELSE 'false' END";

	/**
	 * Takes the two most recent periods in which the doctor both had assignments and logged time,
	 * so periods with zero activity never show up.
	 */
	public static final String FETCH_LATEST_DOCTOR_PERFORMANCE_ANALYTICS = "select * from analytics_doctor_performance WHERE doctor_id = :doctorId and assigned_orders >0 and login_time_ms > 0 order by start_time desc limit 2  ";

	/**
	 * COALESCE turns sums over no rows into zero, so a doctor without analytics gets one row of
	 * zeros instead of nulls.
	 */
	public static final String FETCH_DOCTOR_DETAILED_PERFORMANCE = "SELECT COALESCE(sum(assigned_orders), 0) as total_assigned, COALESCE(sum(approved_orders), 0) as total_approved, COALESCE(sum(rejected_orders), 0) as total_rejected, COALESCE(sum(cancelled_orders), 0) as total_cancelled, COALESCE(sum(login_time_ms), 0) as total_login_ms FROM analytics_doctor_performance adp WHERE doctor_id = :doctorId";

	/**
	 * Doctors lacking a statistics row are excluded by the inner join; missing statistic values
	 * read as zero.
	 */
	public static final String FETCH_DOCTOR_SUMMARY = "select ds.doctor_id, COALESCE(total_Orders_Handled, 0) as total_assigned, COALESCE(total_Orders_Approved, 0) as total_approved, COALESCE(total_Orders_Rejected, 0) as total_rejected, COALESCE(total_Orders_Cancelled, 0) as total_cancelled, COALESCE(orders_Audited, 0) as orders_Audited, COALESCE(avg_Audit_Score, 0) as avg_Audit_Score, COALESCE(login_time_millis, 0) as total_login_ms, d.first_name , d.last_name, d.status , d.joining_date_ms , d.last_working_day_ms, d.employment_type  from doctor_statistics ds inner join doctors d on d.id = ds.doctor_id  where d.vendor_id= :vendorId limit :limit offset :offset";
	
	/**
	 * Wraps the same join as the summary without limit or offset, so the total covers every page.
	 */
	public static final String FETCH_DOCTOR_SUMMARY_COUNT = " select count(*) AS 'total_count' from (select ds.doctor_id  from doctor_statistics ds inner join doctors d on d.id = ds.doctor_id  where d.vendor_id= :vendorId ) as total_adp";

	/**
	 * The CTE groups by rating id so a rated prescription counts once even when the doctor appears
	 * in several audit-history rows for it. The average falls back to -1 when no ratings exist,
	 * while the count is simply zero.
	 */
	public static final String FETCH_DOCTOR_PRESCRIPTION_AUDIT_SUMMARY = "with rating as (select pcr.id, pcr.total_points from prescription_call_rating pcr inner join prescription_master_audit_history pmah on pmah.prescription_id = pcr.prescription_id where pmah.doctor_id= :doctorId group by pcr.id ) select COALESCE(count(*),0), COALESCE(avg(total_points), -1) as avg_points from rating";

	/**
	 * Reads the page count from the payload of one POST webhook whose payload status is APPROVED;
	 * no ordering decides which one when several match.
	 */
	public static final String GET_RX_PAGE_COUNT ="select JSON_EXTRACT(payload, '$.prescriptionPages') as pageCount from webhook_audit_history where vendor_id = ?1 and pharmacy_order_id = ?2 and http_method = 'POST' and JSON_EXTRACT(payload, '$.status') ='APPROVED' limit 1";

	public static final String GET_DOCUMENT_LINKS = "select JSON_EXTRACT(order_request, '$.documentLinks') as documentLinks from orders  where vendor_id = ?1 and pharmacy_order_id = ?2";

	/**
	 * Keyset paging: rows are ordered by time then id, and a row is taken only if it lies after
	 * the cursor pair. After a chunk ending at time 1000 and id 42, passing those as cursor
	 * returns rows at time 1000 with id above 42, then later times. The start and end bounds are
	 * both exclusive.
	 */
	public static final String ORDER_RECONCILE_REQUEST_ORDERS = "SELECT o.id, o.order_time_millis, o.pharmacy_order_id FROM orders o WHERE o.vendor_id= :vendorId and o.order_time_millis > :startTime AND o.order_time_millis < :endTime AND (o.order_time_millis > :cursorTime OR (o.order_time_millis = :cursorTime AND o.id > :cursorId))  ORDER BY o.order_time_millis ASC, o.id ASC LIMIT :chunkSize";
	
	/**
	 * Converts call_end_time to epoch milliseconds and takes the most recently updated completed
	 * call; lower() makes the status match case-insensitive.
	 */
	public static final String GET_CALL_AUDIT_COMPLETED_TIME = "select FLOOR(UNIX_TIMESTAMP(call_end_time) * 1000) as  call_end_time from call_audit where vendor_id = ?1 and prescription_id= ?2 and lower(status) ='completed' order by update_time_millis desc limit 1;";

	/**
	 * The left join keeps prescriptions without medicines as one row with null medicine columns;
	 * one with three medicines gives three rows. The count query uses the same join, so it counts
	 * these rows, not prescriptions.
	 */
	public static final String MEDICINE_WISE_PRSC_SEARCH = "select pmd.id as prescription_id, pmed.medicine_name as medicine_name, pmed.salt_composition as composition, pmed.quantity,  FROM_UNIXTIME(pmd.create_time_millis / 1000) as order_date, pmd.vendor_prx_ref_id as order_id from prescription_master_details pmd left join prescription_medicine_details pmed on pmd.id = pmed.prescription_id where pmd.id is not null ";

	public static final String MEDICINE_WISE_PRSC_COUNT = "select count(*) from prescription_master_details pmd left join prescription_medicine_details pmed on pmd.id = pmed.prescription_id where pmd.id is not null ";

	/**
	 * Positional values are vendor id, patient phone, then a number of days; 30 keeps orders
	 * created within the 30 days before the database's current time. Rejected and Canceled orders
	 * are excluded, and appended filters start with "and".
	 */
	public static final String SEARCH_LAST_SKU_CATEGORY = "SELECT md.medicine_name, md.salt_composition, lower(md.search_salt_composition) as search_composition_text, CONCAT(p.first_name, ' ', p.last_name) AS patient_name, pmd.status,DATE_FORMAT(FROM_UNIXTIME(pmd.create_time_millis /1000), '%d-%b-%Y %T') as ordered_date FROM prescription_medicine_details md JOIN prescription_master_details pmd ON md.prescription_id = pmd.id JOIN patients p ON pmd.patient_id = p.id WHERE pmd.vendor_id = ? AND p.phone = ? and pmd.status not in ('Rejected', 'Canceled') AND pmd.create_time_millis > UNIX_TIMESTAMP(NOW() - INTERVAL ? DAY) * 1000 ";

	/**
	 * Entity queries against mapped classes, not tables, so these four run only through the entity
	 * query API.
	 */
	public static final String FIND_ALL_VENDOR_ID = "SELECT v.id FROM VendorEntity v";

	public static final String FIND_ALL_DOCTOR_ID = "SELECT d.id FROM DoctorEntity d";

	public static final String FIND_DOCTOR_VENDOR_IDS_BY_IDS = "select distinct d.vendorId from DoctorEntity d where d.id in :doctorIds and d.vendorId is not null";

	public static final String FIND_DOCTOR_IDS_BY_ONBOARDING_ID = "select d.id from DoctorEntity d where d.onboardDoctorId = :onboardingId";

	public static final String FIND_ONBOARDING_ID_BY_DOCTOR_ID = "select d.onboardDoctorId from DoctorEntity d where d.id = :doctorId";

	/**
	 * Finds unassigned scheduled drafts whose window covers the given instant; binding the same
	 * time t to both values keeps rows with start < t <= end. Oldest first.
	 */
	public static final String GET_ALL_SCHEDULED_PRESCRIPTIONS = "SELECT pmd.id, pmd.vendor_prx_ref_id, pmd.vendor_id, concat (p.first_name, ' ' , p.last_name) as patient_name FROM prescription_master_details pmd, patients p WHERE pmd.patient_id = p.id AND pmd.doctor_id is null AND pmd.status = 'Draft' AND pmd.is_scheduled = true AND pmd.schedule_start_time_millis < ? AND pmd.schedule_end_time_millis >= ? ORDER BY pmd.create_time_millis ASC";

	/**
	 * Both cleanup deletes remove rows strictly older than the cutoff, so a row stamped exactly at
	 * ?1 is kept.
	 */
	public static final String DELETE_NOTIFICATIONS_OLDER_THAN = "delete from notifications where create_time_millis < ?1";

	public static final String DELETE_WEBHOOK_AUDIT_HISTORY_OLDER_THAN = "delete from webhook_audit_history where triggered_time_millis < ?1";

	/**
	 * The EXISTS subqueries give each vendor is_chemist and has_webhook flags without multiplying
	 * rows. The trailing space lets WHERE or paging clauses be appended.
	 */
	public static final String VENDOR_SEARCH_QUERY = "select v.id, v.name, v.is_active, v.created_time_millis, v.full_fledge_consultation, v.has_dedicated_doctor_pool, v.sip_calling_enabled, v.use_async_doctor_assignment, v.vendors_own_c2c_partner_enabled, v.allow_rx_reassign, v.allow_add_new_medicine, exists(select 1 from chemists c where c.vendor_id = v.id) as is_chemist, exists(select 1 from webhook_configurations w where w.vendor_id = v.id) as has_webhook from vendors v ";

	public static final String VENDOR_SEARCH_COUNT_QUERY = "select count(*) as rownum from vendors v ";

	/**
	 * Each call adds one target and the given done, failed and unit counts. The error log keeps
	 * its old value when :line is empty, starts with :line when empty-null, and otherwise appends
	 * a separator and :line only if the result stays within :maxBytes. With a 90-byte log, a
	 * 15-byte line and maxBytes 100, 90 + 15 + 1 = 106 exceeds the limit and the line is dropped;
	 * length() counts bytes.
	 */
	public static final String RECORD_JOB_TARGET =
			"update job_run set targets_total = targets_total + 1, " +
			"targets_done = targets_done + :done, targets_failed = targets_failed + :failed, " +
			"units_written = units_written + :units, " +
			"error_message = case when :line = '' then error_message when error_message is null then :line when length(error_message) + length(:line) + 1 > :maxBytes then error_message else concat(error_message, :newline, :line) end where id = :id";

	/**
	 * :doctorIds expands to a list; doctors without bank details are left out.
	 */
	public static final String FIND_DOCTOR_BANK_DETAILS_BY_IDS = "select d.id, d.bank_details from doctors d where d.id in (:doctorIds) and d.bank_details is not null";

	/**
	 * A null :vendorId disables the vendor filter. The LIKE uses '!' as its escape character, so a
	 * literal %, _ or ! in the search text must be prefixed with '!'. Results are sorted by name
	 * with id as tie-breaker and capped at :max.
	 */
	public static final String EARNING_DOCTOR_PICKER = "select d.id as doctor_id, d.first_name as first_name, d.last_name as last_name from doctors d where (:vendorId is null or d.vendor_id = :vendorId) and (d.first_name like :like escape '!' or d.last_name like :like escape '!') order by d.first_name asc, d.last_name asc, d.id asc limit :max";

	/**
	 * A prescription counts toward the window through its approval time when Approved or its
	 * finishing time when Rejected, each over the half-open range from :startMillis up to but
	 * excluding :endMillis. A null is_valid is treated as valid.
	 */
	public static final String VENDORS_FOR_DOCTORS =
			"select distinct pmd.vendor_id from prescription_master_details pmd " +
			"where pmd.doctor_id in (:doctorIds) and pmd.vendor_id is not null " +
			"and (pmd.is_valid is null or pmd.is_valid = true) " +
			"and ((pmd.status = 'Approved' " +
			"  and pmd.approval_time_millis >= :startMillis " +
			"  and pmd.approval_time_millis < :endMillis) " +
			"or (pmd.status = 'Rejected' " +
			"  and pmd.finishing_time_millis >= :startMillis " +
			"  and pmd.finishing_time_millis < :endMillis))";

	/**
	 * Returns a single 1 when any valid, doctor-assigned approval exists since :sinceMillis, and
	 * no row otherwise.
	 */
	public static final String HAS_APPROVED_SINCE =
			"select 1 from prescription_master_details pmd where pmd.vendor_id = :vendorId " +
			"and pmd.status = 'Approved' and pmd.approval_time_millis >= :sinceMillis " +
			"and (pmd.is_valid is null or pmd.is_valid = true) and pmd.doctor_id is not null limit 1";

	/**
	 * Shifts each approval time by the zone offset and divides by 3,600,000 ms to get an hour
	 * index. With approval 9,000,000 and offset 3,600,000, 12,600,000 / 3,600,000 = 3.5, floored
	 * to bucket 3. video_count counts rows whose type is one of the two video types.
	 */
	public static final String APPROVED_HOURS_FOR_VENDOR =
			"select pmd.doctor_id as doctor_id, " +
			"floor((pmd.approval_time_millis + :zoneOffsetMillis) / 3600000) as bucket, " +
			"count(*) as approved_count, " +
			"sum(case when pmd.prx_type in ('POST_ORDER_VC', 'PRE_ORDER_VC') then 1 else 0 end) " +
			"  as video_count from prescription_master_details pmd " +
			"where pmd.vendor_id = :vendorId and pmd.status = 'Approved' " +
			"and pmd.approval_time_millis >= :startMillis and pmd.approval_time_millis < :endMillis " +
			"and (pmd.is_valid is null or pmd.is_valid = true) and pmd.doctor_id is not null " +
			"group by pmd.doctor_id, bucket";

	/**
	 * Same bucketing by day: finishing time plus offset divided by 86,400,000 ms. With finishing
	 * 90,000,000 and offset 0, the day bucket is floor(1.04) = 1.
	 */
	public static final String REJECTED_BY_DAY_FOR_VENDOR =
			"select pmd.doctor_id as doctor_id, " +
			"floor((pmd.finishing_time_millis + :zoneOffsetMillis) / 86400000) as day_bucket, " +
			"count(*) as rejected_count from prescription_master_details pmd " +
			"where pmd.vendor_id = :vendorId and pmd.status = 'Rejected' " +
			"and pmd.finishing_time_millis >= :startMillis and pmd.finishing_time_millis < :endMillis " +
			"and (pmd.is_valid is null or pmd.is_valid = true) and pmd.doctor_id is not null " +
			"group by pmd.doctor_id, day_bucket";

	/**
	 * MySQL GET_LOCK takes the lock name and a timeout in seconds and returns 1 when obtained, 0
	 * on timeout and null on error. The lock belongs to the database session, so the release below
	 * must run on the same connection.
	 */
	public static final String GET_NAMED_LOCK = "select get_lock(?, ?)";

	/**
	 * Returns 1 when released, 0 when another session holds the lock, and null when no lock of
	 * that name exists.
	 */
	public static final String RELEASE_NAMED_LOCK = "select release_lock(?)";

	/**
	 * FOR UPDATE holds row locks on the vendor's rates until the surrounding transaction ends, so
	 * it has effect only inside a transaction.
	 */
	public static final String LOCK_VENDOR_PAYOUT_RATES =
			"select * from vendor_payout_rate where vendor_id = :vendorId for update";

	/**
	 * Removes every payout row of the vendor for that month key.
	 */
	public static final String DELETE_PAYOUTS_FOR_VENDOR_MONTH =
			"delete from doctor_monthly_payout " +
			"where vendor_id = :vendorId and year_month_key = :yearMonthKey";

	/**
	 * :doctorIds expands to a list; ids with no doctor row simply return nothing.
	 */
	public static final String IDENTITIES = "select d.id, d.first_name, d.last_name, d.onboard_doctor_id, d.email, d.phone from doctors d where d.id in (:doctorIds)";

}

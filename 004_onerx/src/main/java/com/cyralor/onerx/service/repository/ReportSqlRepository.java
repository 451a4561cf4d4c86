/*
 * Builds report data for prescriptions, doctors, call audits, call ratings and connectivity
 * requests by running native SQL against the database. Most methods assemble SQL text in a
 * StringBuilder, add optional filter clauses, then bind values by position in the same order the
 * clauses were appended, so the text-building and the binding blocks must change together. The
 * JDBC methods take a connection from the inherited getConnection and close the result set,
 * statement and connection in a finally block; the call-rating report instead uses the inherited
 * entityManager with named parameters. Paged reports pair a data query with a count query that
 * repeats the same filters, so both queries must be edited as a pair.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.model.call.CallAudit;
import com.cyralor.onerx.model.prescription.PrescriptionAuditHistory;
import com.cyralor.onerx.model.report.DoctorPerformance;
import com.cyralor.onerx.model.report.DoctorPerformanceReportRequest;
import com.cyralor.onerx.model.report.PrescriptionCallAuditRatingReportRequest;
import com.cyralor.onerx.model.report.PrescriptionStatusReportEntity;
import com.cyralor.onerx.model.report.PrescriptionStatusReportRequest;
import com.cyralor.onerx.model.report.SFTPHistoryDetails;
import com.cyralor.onerx.model.report.SFTPHistoryRequest;
import com.cyralor.onerx.model.report.SeriesItem;
import com.cyralor.onerx.model.report.ZeroCallOrderRequest;
import com.cyralor.onerx.model.report.ZeroCallOrderSearch;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.service.pojo.prescription.PrescriptionCallRatingDetails;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring repository bean under the BEAN_NAME constant, so other beans can look it
 * up by that name.
 */
@Repository(ReportSqlRepository.BEAN_NAME)
public class ReportSqlRepository extends BaseSqlRepository {
	private static final Logger log = LogManager.getLogger(ReportSqlRepository.class);
	public static final String BEAN_NAME="reportSqlRepository";
	
	/**
	 * Defaults to an empty string when the property is missing. A non-blank value is placed
	 * directly in front of the table name with no separator, so it has to carry its own trailing
	 * dot: "connector." yields "connector.connectivity_requests".
	 */
	@Value("${connector.service.db.schema:}")
	private String connectorDBSchema;


	/**
	 * Produces chart data whose x-axis categories are date buckets, with one series per status
	 * whose counts line up with the categories by index. An inner query counts rows per bucket and
	 * status, and an outer query sums them into one row per bucket. The request's filter type
	 * picks a date format that both labels the buckets and parses the labels back for ordering.
	 * Both time bounds are inclusive; the assignee and creator filters apply only when non-blank.
	 */
	public PrescriptionStatusReportEntity prescriptionDailyStatusCountReport(final PrescriptionStatusReportRequest request,
	                                                                     final String vendorId) throws SystemException {
		 Connection connection = null;
		 PreparedStatement stmt = null;
		 ResultSet resultSet = null;

		PrescriptionStatusReportEntity result = new PrescriptionStatusReportEntity();
		result.getXaxis().setType("datetime");

		// A null filter type fails here, before the try block, so it surfaces as a
		// NullPointerException rather than a SystemException.
		String format = getDateFormatFromFilterType(request.getFilterType().toUpperCase());

		// Insertion order sets the order of the series: Approved, Draft, Hold, Rejected, Canceled.
		// Each row adds exactly one value to every list, so index i of each list belongs to
		// category i.
		Map<String, List<Integer>> map = new LinkedHashMap<>();
		map.put("Approved", new ArrayList<>());
		map.put("Draft", new ArrayList<>());
		map.put("Hold", new ArrayList<>());
		map.put("Rejected", new ArrayList<>());
		map.put("Canceled", new ArrayList<>());

		StringBuilder sb = new StringBuilder();
		sb.append("select sum(t.Approved) as Approved, sum(t.Draft) as Draft, sum(t.Hold) as hold, sum(t.Rejected) as Rejected, sum(t.Canceled) as Canceled, t.created_date, ");
		// UNIX_TIMESTAMP yields seconds, despite the alias. Rows are ordered by the earliest
		// creation time in each bucket, because bucket labels made of day, month name and year do
		// not sort chronologically as text.
		sb.append("UNIX_TIMESTAMP(STR_TO_DATE(t.created_date,  ?)) as create_date_time_millis from ( ");
		// Because the inner query groups by both bucket and status, each inner row has a nonzero
		// count only in its own status column. The outer sums merge these rows. For example, a
		// bucket with 3 Approved and 1 Draft gives inner rows (3,0,0,0,0) and (0,1,0,0,0), and the
		// outer row becomes (3,1,0,0,0).
		sb.append("select count(case when status = 'Approved' Then 1 end ) AS Approved, ");
		sb.append("count(case when status = 'Draft' Then 1 end ) AS Draft, ");
		sb.append("count(case when status = 'Rejected' Then 1 end ) AS Rejected, ");
		sb.append("count(case when status = 'Hold' Then 1 end ) AS Hold, ");
		sb.append("count(case when status = 'Canceled' Then 1 end ) AS Canceled, min(pmd.create_time_millis) AS first_create_time_millis, ");
		// create_time_millis is divided by 1000 because FROM_UNIXTIME expects seconds. With the
		// DAY format every hour becomes its own bucket, because minutes and seconds are fixed at
		// 00.
		sb.append("DATE_FORMAT(FROM_UNIXTIME(pmd.create_time_millis /1000), ?) ");
		sb.append("as created_date from prescription_master_details pmd ");
		sb.append("where vendor_id = ? and create_time_millis  >= ? and pmd.create_time_millis  <= ? ");
		// Each optional clause adds one placeholder. The binding code below must add the matching
		// values in the same order, or the values shift into the wrong placeholders.
		sb.append(StringUtils.isNotBlank(request.getAssignedTo()) ? "and pmd.doctor_id = ? " : "");
		sb.append(StringUtils.isNotBlank(request.getCreatedBy()) ? "and pmd.create_by = ? " : "");
		sb.append("group by created_date, status ) t group by t.created_date order by min(t.first_create_time_millis) ASC");

		try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());

			int parameterIndex = 1;
			// The first placeholder in the text is the STR_TO_DATE format in the outer select, and
			// the second is the DATE_FORMAT format in the inner select. Both receive the same
			// format, so parsing reverses the formatting exactly.
			stmt.setString(parameterIndex++, format);
			stmt.setString(parameterIndex++, format);
			stmt.setString(parameterIndex++, vendorId);
			stmt.setLong(parameterIndex++, request.getStartTimeMillis());
			stmt.setLong(parameterIndex++, request.getEndTimeMillis());
			if (StringUtils.isNotBlank(request.getAssignedTo())) {
				stmt.setString(parameterIndex++, request.getAssignedTo());
			}
			if (StringUtils.isNotBlank(request.getCreatedBy())) {
				stmt.setString(parameterIndex++, request.getCreatedBy());
			}

			resultSet = stmt.executeQuery();

			// Buckets with no prescriptions produce no row, so the categories list holds only
			// buckets that have data and is not a continuous timeline.
			while (resultSet.next()) {
				String createdDate = resultSet.getString("created_date");
				result.getXaxis().getCategories().add(createdDate);
				// JDBC column labels are matched without regard to case, so "Hold" still reads the
				// outer alias "hold". getInt returns 0 for a SQL NULL.
				Integer approvedCount = resultSet.getInt("Approved");
				Integer draftCount = resultSet.getInt("Draft");
				Integer holdCount = resultSet.getInt("Hold");
				Integer rejectCount = resultSet.getInt("Rejected");
				Integer cancelCount = resultSet.getInt("Canceled");

				map.get("Approved").add(approvedCount);
				map.get("Draft").add(draftCount);
				map.get("Hold").add(holdCount);
				map.get("Rejected").add(rejectCount);
				map.get("Canceled").add(cancelCount);
			}

			for (Map.Entry<String, List<Integer>> entry : map.entrySet()) {
				result.getSeries().add(new SeriesItem(entry.getKey(), entry.getValue()));
			}
		} catch (Exception e) {
			log.error("prescriptionDailyStatus: SQLException: ", e);
			throw new SystemException("Something went wrong while generating the prescription status count report.");
		} finally {
			close(resultSet);
            close(stmt);
            close(connection);
		}

        return result;

	}

	/**
	 * Maps an upper-cased filter type to a MySQL DATE_FORMAT pattern. DAY gives hourly buckets,
	 * YEAR gives monthly buckets, and WEEK, MONTH and any unrecognised value give daily buckets.
	 */
	private String getDateFormatFromFilterType(final String filterType) {

		switch (filterType) {
			case "DAY":
				return "%d-%b-%Y %H:00:00";
			case "WEEK":
				return "%d-%b-%Y";
			case "MONTH":
				return "%d-%b-%Y";
			case "YEAR":
				return "%b-%Y";
			default:
				return "%d-%b-%Y";

		}
	}


	/**
	 * Returns per-doctor order counts keyed by doctor id. Only prescriptions with a vendor
	 * reference id and an order time inside the inclusive range are counted. The inner join leaves
	 * out prescriptions whose doctor_id has no row in doctors. A blank vendor id removes the
	 * vendor filter, so every vendor is counted.
	 */
	public Map<String, DoctorPerformance> getPrescriptionCountReportByDoctor(final DoctorPerformanceReportRequest request) throws SystemException {
		 Connection connection = null;
		 PreparedStatement stmt = null;
		 ResultSet resultSet = null;

		Map<String, DoctorPerformance> orderPerformance = new HashMap<>();
		StringBuilder sb = new StringBuilder();
		sb.append("select d.id, count(*) as total_orders, ");
		sb.append("count(case when pmd.status = 'Approved' Then 1 end ) AS Approved,");
		sb.append("count(case when pmd.status = 'Draft' Then 1 end ) AS Draft, ");
		sb.append("count(case when pmd.status = 'Rejected' Then 1 end ) AS Rejected, ");
		sb.append("count(case when pmd.status = 'Hold' Then 1 end ) AS Hold, ");
		sb.append("count(case when pmd.status = 'Canceled' Then 1 end ) AS Canceled ");
		sb.append("from prescription_master_details pmd ");
		sb.append("inner join doctors d on d.id = pmd.doctor_id  ");
		sb.append("where pmd.vendor_prx_ref_id is not null ");

		sb.append("and pmd.order_time_millis  >= ? and pmd.order_time_millis  <= ? ");
		if (StringUtils.isNotBlank(request.getVendorId())) {
			sb.append("and pmd.vendor_id = ? ");
		}

		// Grouping by pmd.doctor_id is enough to select d.id, because the join makes the two
		// values equal.
		sb.append("group by pmd.doctor_id ");


		try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());

			int parameterIndex = 1;
			// Both bounds are parsed with the pattern "dd-MMM-yyyy, HH:mm", so request dates must
			// use that exact form.
			stmt.setLong(parameterIndex++, DateTimeUtility.milliSecsFromDateString(request.getDateAfter(), "dd-MMM-yyyy, HH:mm"));
			stmt.setLong(parameterIndex++, DateTimeUtility.milliSecsFromDateString(request.getDateBefore(), "dd-MMM-yyyy, HH:mm"));
			if (StringUtils.isNotBlank(request.getVendorId())) {
				stmt.setString(parameterIndex++, request.getVendorId());
			}

			resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				DoctorPerformance performance = new DoctorPerformance();
				String doctorId = resultSet.getString("id");
				// total_orders counts every row in the group, including statuses outside the five
				// counted columns, so it can be larger than the sum of those columns.
				Integer totalCount = resultSet.getInt("total_orders");
				Integer approvedCount = resultSet.getInt("Approved");
				Integer draftCount = resultSet.getInt("Draft");
				Integer holdCount = resultSet.getInt("Hold");
				Integer rejectCount = resultSet.getInt("Rejected");
				Integer cancelCount = resultSet.getInt("Canceled");
				
				performance.setDoctorId(doctorId);
				performance.setAssignedOrders(totalCount);
				performance.setApprovedOrders(approvedCount);
				performance.setCancelledOrders(cancelCount);
				performance.setRejectedOrders(rejectCount);
                orderPerformance.put(doctorId, performance);
            }
		} catch (Exception e) {
			log.error("prescriptionDailyStatus: SQLException: ", e);
			throw new SystemException("Something went wrong while generating the prescription status count report.");
		} finally {
			close(resultSet);
            close(stmt);
            close(connection);
		}

		return orderPerformance;
	}

	/**
	 * Returns the audit trail grouped by prescription id, for prescriptions with a vendor
	 * reference id ordered inside the inclusive range. Within each list, entries follow
	 * update_time_millis in ascending order, because the query sorts by prescription id before
	 * update time. The HashMap itself does not keep the query's prescription order.
	 */
	public Map<String, List<PrescriptionAuditHistory>> getDoctorPrescriptionAuditByDoctor(final DoctorPerformanceReportRequest request) throws SystemException {
		 Connection connection = null;
		 PreparedStatement stmt = null;
		 ResultSet resultSet = null;

		Map<String, List<PrescriptionAuditHistory>> orderHistory = new HashMap<>();
		StringBuilder sb = new StringBuilder();
		sb.append("select pmd.id, pmah.doctor_id, pmah.assigned, pmah.update_time_millis, ");
		sb.append("pmah.approval_time_millis, pmah.assignment_time_millis, pmah.status ");
		sb.append("from prescription_master_details pmd ");
		// The left join keeps prescriptions that have no audit rows. Such a prescription yields
		// one entry with a null doctor and status, assigned false and zero times, because
		// getBoolean and getLong return false and 0 for SQL NULL.
		sb.append("left join prescription_master_audit_history pmah ");
		sb.append("on pmd.id = pmah.prescription_id  ");

		sb.append("where pmd.vendor_prx_ref_id is not null ");

		sb.append("and pmd.order_time_millis  >= ? and pmd.order_time_millis  <= ? ");
		if (StringUtils.isNotBlank(request.getVendorId())) {
			sb.append("and pmd.vendor_id = ? ");
		}

		sb.append("order by pmd.create_time_millis desc, pmd.id asc, pmah.update_time_millis asc ");


		try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());

			int parameterIndex = 1;
			stmt.setLong(parameterIndex++, DateTimeUtility.milliSecsFromDateString(request.getDateAfter(), "dd-MMM-yyyy, HH:mm"));
			stmt.setLong(parameterIndex++, DateTimeUtility.milliSecsFromDateString(request.getDateBefore(), "dd-MMM-yyyy, HH:mm"));
			if (StringUtils.isNotBlank(request.getVendorId())) {
				stmt.setString(parameterIndex++, request.getVendorId());
			}

			resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				PrescriptionAuditHistory history = new PrescriptionAuditHistory();
				String prescriptionId = resultSet.getString("pmd.id");
				String doctorId = resultSet.getString("pmah.doctor_id");
				Boolean assigned = resultSet.getBoolean("pmah.assigned");
				Long updatedTimeMillis = resultSet.getLong("pmah.update_time_millis");
				Long approvedTimeMillis = resultSet.getLong("pmah.approval_time_millis");
				Long assignmentTimeMillis = resultSet.getLong("pmah.assignment_time_millis");
				String status = resultSet.getString("pmah.status");

				history.setDoctorId(doctorId);
				history.setAssigned(assigned);
				history.setUpdatedTimeMillis(updatedTimeMillis);
				history.setApprovedTimeMillis(approvedTimeMillis);
				history.setAssignmentTimeMillis(assignmentTimeMillis);
				history.setStatus(status);

				List<PrescriptionAuditHistory> historyList = orderHistory.computeIfAbsent(prescriptionId, k -> new ArrayList<>());
				historyList.add(history);
            }
		} catch (Exception e) {
			log.error("prescription History Status: SQLException: ", e);
			throw new SystemException("Something went wrong while fetching Prescription History report.");
		} finally {
			close(resultSet);
            close(stmt);
            close(connection);
		}

		return orderHistory;
	}


	/**
	 * Returns completed calls grouped by prescription id. Calls are matched through the vendor
	 * reference id and the vendor together, and the time range is applied to creation time rather
	 * than order time.
	 */
	public Map<String, List<CallAudit>> getDoctorCallAuditHistoryByDoctor(final DoctorPerformanceReportRequest request) throws SystemException {
		 Connection connection = null;
		 PreparedStatement stmt = null;
		 ResultSet resultSet = null;

		Map<String, List<CallAudit>> callHistory = new HashMap<>();
		StringBuilder sb = new StringBuilder();
		sb.append("select pmd.id, ca.doctor_id, ca.call_start_time, ca.call_end_time ");
		sb.append("from prescription_master_details pmd  ");
		sb.append("left join call_audit ca ");
		sb.append("on ca.pharmacy_order_id = pmd.vendor_prx_ref_id and ca.vendor_id = pmd.vendor_id ");

		sb.append("where pmd.create_time_millis  >= ? and pmd.create_time_millis  <= ? ");
		if (StringUtils.isNotBlank(request.getVendorId())) {
			sb.append("and pmd.vendor_id = ? ");
		}
		// These conditions on call_audit columns discard the null rows the left join would add. As
		// a result, prescriptions without a completed, fully timed call do not appear in the map.
		sb.append(" and ca.status ='completed' and ca.call_start_time is not null and ca.call_end_time is not null and ca.doctor_id is not null ");

		sb.append("order by pmd.create_time_millis desc, pmd.id asc, ca.update_time_millis asc ");


		try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());

			int parameterIndex = 1;
			stmt.setLong(parameterIndex++, DateTimeUtility.milliSecsFromDateString(request.getDateAfter(), "dd-MMM-yyyy, HH:mm"));
			stmt.setLong(parameterIndex++, DateTimeUtility.milliSecsFromDateString(request.getDateBefore(), "dd-MMM-yyyy, HH:mm"));
			if (StringUtils.isNotBlank(request.getVendorId())) {
				stmt.setString(parameterIndex++, request.getVendorId());
			}

			resultSet = stmt.executeQuery();

			while (resultSet.next()) {
				CallAudit history = new CallAudit();
				String prescriptionId = resultSet.getString("pmd.id");
				String doctorId = resultSet.getString("ca.doctor_id");
				// Call times are kept as the driver's string form of the column, with no parsing
				// or time-zone conversion.
				String startTimeStr = resultSet.getString("ca.call_start_time");
				String endTimeStr = resultSet.getString("ca.call_end_time");

				history.setDoctorId(doctorId);
				history.setPrescriptionId(prescriptionId);
				history.setCallStartTime(startTimeStr);
				history.setCallEndTime(endTimeStr);

				List<CallAudit> historyList = callHistory.computeIfAbsent(prescriptionId, k -> new ArrayList<>());
				historyList.add(history);
            }
		} catch (Exception e) {
			log.error("prescription Call History Status: SQLException: ", e);
			throw new SystemException("Something went wrong while fetching Prescription Call History report.");
		} finally {
			close(resultSet);
            close(stmt);
            close(connection);
		}

		return callHistory;
	}


	/**
	 * Builds one call-rating record per prescription from a native JPA query with named
	 * parameters. Each rating parameter makes its own grouped row, so several rows can describe
	 * the same prescription. These rows are merged: the scalar fields are written again with
	 * identical values, and the parameter map grows with each row. Persistence exceptions are not
	 * wrapped here and reach the caller unchanged.
	 */
	public List<PrescriptionCallRatingDetails> fetchCallAuditWithDynamicFilters(final PrescriptionCallAuditRatingReportRequest request) {
		final StringBuilder sql = new StringBuilder(
			"select pmd.id as prescription_id, pmd.vendor_prx_ref_id, pmd.doctor_id, concat(d.first_name, ' ', d.last_name) as doctor_name, "
					+ " pmd.create_time_millis, pmd.vendor_id, pmd.status, ");
		sql.append(" pcr.id as call_rating_id, pcr.total_points, pcr.remarks, pcr.improvement, pcr.audited_by, u.name, ");
		sql.append("  pcr.order_applicable, pcr.invalid_for_audit, pcr.order_invalid_type, pcr.call_quality, pcr.decision_and_action, "
				+ "pcr.create_time_millis as audited_at, ");
		sql.append(" pcrp.parameter_name , pcrp.parameter_value,  ");
		// Joins the medicine lines of each group with a carriage-return separator. A rejected
		// medicine gets " - REJECTED  (reason)" appended, and any other medicine gets a single
		// trailing space.
		sql.append(
			" group_concat(concat(m.medicine_name,' - ',m.dosage, case when m.is_rejected =1 then concat(' - ','REJECTED ',' (',m.rejection_reason,')') else ' ' end) separator \"\\r\") as medicine, ");
		sql.append(" pt.compliance_total_applicable, pt.compliance_total_done, pt.compliance_score_pct, pcr.facial_snapshot_audit, ");
		sql.append(" pcr.match_percentage, pcr.evidence_reason ");
		sql.append(" from prescription_master_details pmd left join prescription_call_rating pcr on pcr.prescription_id = pmd.id ");
		sql.append(" left join prescription_transcription pt ON pt.prescription_id = pcr.prescription_id ");
		sql.append(" left join prescription_call_rating_parameters pcrp ON pcrp.audit_id = pcr.id ");
		sql.append(" left join users u on u.id=pcr.audited_by ");
		sql.append(" left join doctors d on d.id=pmd.doctor_id ");
		sql.append(" left join prescription_medicine_details m on pmd.id=m.prescription_id ");
		sql.append(" WHERE pmd.id is not null ");
		final Map<String, Object> params = new HashMap<>();
		if (StringUtils.isNotBlank(request.getVendorId())) {
			sql.append(" and pmd.vendor_id=:vendor_id ");
			params.put("vendor_id", request.getVendorId());
		}
		if (StringUtils.isNotBlank(request.getStatus())) {
			sql.append(" and pmd.status=:status ");
			params.put("status", request.getStatus());
		}
		// A null value applies no filter. true keeps only prescriptions that have a rating row,
		// and false keeps only those without one.
		if (null != request.getCallAudited()) {
			if (request.getCallAudited()) {
				sql.append("  and pcr.id is not null ");
			} else {
				sql.append("  and pcr.id is null ");
			}
		}
		if (StringUtils.isNotBlank(request.getOrderApplicable())) {
			sql.append("  and pcr.order_applicable=:orderApplicable ");
			params.put("orderApplicable", request.getOrderApplicable());
		}
		if (null != request.getOrderInvalidForAudit()) {
			sql.append("  and pcr.invalid_for_audit=:orderInvalidForAudit ");
			params.put("orderInvalidForAudit", request.getOrderInvalidForAudit());
		}
		if (StringUtils.isNotBlank(request.getCallQuality())) {
			sql.append("  and pcr.call_quality=:callQuality ");
			params.put("callQuality", request.getCallQuality());
		}
		if (StringUtils.isNotBlank(request.getDecisionAndAction())) {
			sql.append("  and pcr.decision_and_action=:decisionAndAction ");
			params.put("decisionAndAction", request.getDecisionAndAction());
		}
		if (StringUtils.isNotBlank(request.getFacialSnapshotAudit())) {
			sql.append("  and pcr.facial_snapshot_audit=:facialSnapshotAudit ");
			params.put("facialSnapshotAudit", request.getFacialSnapshotAudit());
		}
		// The creation bounds use the "dd-MMM-yyyy, HH:mm" pattern and are inclusive. Either bound
		// may be left out on its own.
		if (StringUtils.isNotBlank(request.getCreationDateAfter())) {
			sql.append(" and pmd.create_time_millis>=:orderCreateTimeAfter ");
			params.put("orderCreateTimeAfter",
				DateTimeUtility.milliSecsFromDateString(request.getCreationDateAfter(), "dd-MMM-yyyy, HH:mm"));
		}
		if (StringUtils.isNotBlank(request.getCreationDateBefore())) {
			sql.append(" and pmd.create_time_millis<=:orderCreateTimeBefore ");
			params.put("orderCreateTimeBefore",
				DateTimeUtility.milliSecsFromDateString(request.getCreationDateBefore(), "dd-MMM-yyyy, HH:mm"));
		}

		sql.append(" group by pmd.id,pmd.doctor_id, pmd.create_time_millis, pmd.vendor_id, pmd.status,pcr.id,pcr.total_points, pcr.remarks,"
				+ " pcr.improvement, pcr.audited_by, u.name, pcr.invalid_for_audit, pcr.create_time_millis, pcrp.parameter_name , pcrp.parameter_value");

		Query query = entityManager.createNativeQuery(sql.toString());
		// Binds exactly the named parameters whose clauses were appended above, so a clause is
		// never left without a value.
		params.forEach(query::setParameter);
		// Each row is an Object[] in select-list order. The fixed indexes below depend on that
		// order, so adding or moving a selected column shifts every later index.
		List<Object[]> reportObjects = (List<Object[]>) query.getResultList();

		Map<String, PrescriptionCallRatingDetails> resultMap = new HashMap<>();

		for (Object[] row : reportObjects) {
			String prescriptionId = (String) row[0];

			// Rows that share a prescription id update the same record, which is how one
			// prescription's parameter rows come together.
			PrescriptionCallRatingDetails callRatingDetails = resultMap.computeIfAbsent(prescriptionId, id -> new PrescriptionCallRatingDetails());

			callRatingDetails.setPrescriptionId(prescriptionId);
			callRatingDetails.setOrderId(OneRxUtil.safeString(row[1]));
			callRatingDetails.setDoctorId(OneRxUtil.safeString(row[2]));
			callRatingDetails.setDoctorName(OneRxUtil.safeString(row[3]));
			callRatingDetails.setPrescriptionCreateTimeMillis(OneRxUtil.safeLong(row[4]));
			callRatingDetails.setVendorId(OneRxUtil.safeString(row[5]));
			callRatingDetails.setOrderStatus(OneRxUtil.safeString(row[6]));
			callRatingDetails.setCallRatingId(OneRxUtil.safeLong(row[7]));
			callRatingDetails.setTotalPoints(null != row[8] ? (BigDecimal) row[8] : null);
			callRatingDetails.setRemarks(OneRxUtil.safeString(row[9]));
			callRatingDetails.setImprovement(OneRxUtil.safeString(row[10]));
			callRatingDetails.setAuditedById(OneRxUtil.safeString(row[11]));
			callRatingDetails.setAuditedBy(OneRxUtil.safeString(row[12]));
			callRatingDetails.setOrderApplicable(OneRxUtil.safeString(row[13]));
			callRatingDetails.setInvalidForAudit(OneRxUtil.safeBoolean(row[14]));
			callRatingDetails.setOrderInvalidType(OneRxUtil.safeString(row[15]));
			callRatingDetails.setCallQuality(OneRxUtil.safeString(row[16]));
			callRatingDetails.setDecisionAndAction(OneRxUtil.safeString(row[17]));
			callRatingDetails.setCreateTimeMillis(OneRxUtil.safeLong(row[18]));

			// Set parameters: row[19] = key, row[20] = value
			if (StringUtils.isNotBlank(OneRxUtil.safeString(row[19]))) {
				// A prescription with no rating has a null parameter name and is skipped. If the
				// same name appears again, the new value replaces the earlier one.
				callRatingDetails.getParameters().put(OneRxUtil.safeString(row[19]), OneRxUtil.safeBigDecimal(row[20]));
			}
			callRatingDetails.setMedicines(OneRxUtil.safeString(row[21]));
			callRatingDetails.setComplianceTotalApplicable(OneRxUtil.safeInt(row[22]));
			callRatingDetails.setComplianceTotalDone(OneRxUtil.safeInt(row[23]));
			callRatingDetails.setComplianceScorePct(OneRxUtil.safeBigDecimal(row[24]));
			callRatingDetails.setFacialSnapshotAudit(OneRxUtil.safeString(row[25]));

			callRatingDetails.setMatchPercentage(null != row[26] ? (BigDecimal) row[26] : null);
			callRatingDetails.setEvidenceReason(OneRxUtil.safeString(row[27]));
		}

		// The list follows the HashMap's iteration order, not the query's order.
		return new ArrayList<>(resultMap.values());
	}


	/**
	 * Pages through prescriptions created within one day whose summed call duration is below
	 * durationLimit. Prescriptions with no calls count as duration 0 through COALESCE. Calls are
	 * joined on the prescription id. After reading the page, the method runs the matching count
	 * query to fill recordsTotal.
	 */
	public DataTableResponse<List<ZeroCallOrderSearch>> fetchZeroCallOrders(final ZeroCallOrderRequest request) throws SystemException {
		 Connection connection = null;
		 PreparedStatement stmt = null;
		 ResultSet rs = null;

		// Response object
		 DataTableResponse<List<ZeroCallOrderSearch>> response = new DataTableResponse<>();
		 List<ZeroCallOrderSearch> data = new ArrayList<>();
		response.setData(data);

		// Base query
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT p.id, p.vendor_prx_ref_id, p.status, p.vendor_id, p.patient_id, p.doctor_id, concat(d.first_name, ' ', d.last_name) as doctor_name , p.create_time_millis, COALESCE(SUM(c.duration), 0) AS total_duration ");
		// BETWEEN includes both ends, so a prescription created exactly at the following
		// midnight's millisecond is also included.
		sb.append("FROM prescription_master_details p LEFT JOIN call_audit c ON p.id = c.prescription_id left join doctors d on d.id=p.doctor_id where p.create_time_millis BETWEEN ? and ? ");
		if (StringUtils.isNotBlank(request.getVendorId())) {
			sb.append(" and p.vendor_id = ? ");
		}

		// Adds one placeholder per status. For example, the statuses Approved and Hold give "in(
		// ?,?)". A null or empty array adds no clause.
		if ( null != request.getStatuses() && request.getStatuses().length>0) {
			sb.append(" and p.status in( ");
			String prefix = "";
			for (String status : request.getStatuses()) {
				sb.append(prefix);
				prefix = ",";
				sb.append("?");
			}
			sb.append(")");
		}

		sb.append(" GROUP BY p.id, p.patient_id, p.doctor_id, p.create_time_millis ");
		// MySQL allows the select alias total_duration in HAVING. LIMIT and OFFSET come last in
		// the text, so they must also be bound last.
		sb.append("HAVING total_duration < ? ORDER BY p.id LIMIT ? OFFSET ?");

		try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());

			// Set parameters
			int parameterIndex = 1;
			// The ordered date is parsed as "dd-MMM-yyyy" at midnight, and the window ends one day
			// later through addDaysToMilliseconds.
			Long startTimeMS = DateTimeUtility.milliSecsFromDateString(request.getOrderedDate(), "dd-MMM-yyyy");
			Long endTimeMS = DateTimeUtility.addDaysToMilliseconds(startTimeMS, 1);
			stmt.setLong(parameterIndex++, startTimeMS);
			stmt.setLong(parameterIndex++, endTimeMS);
			if (StringUtils.isNotBlank(request.getVendorId())) {
				stmt.setString(parameterIndex++, request.getVendorId());
			}
			// Only null is checked here. An empty array binds nothing, which matches the absent
			// clause.
			if (null != request.getStatuses()) {
				for (String status : request.getStatuses()) {
					stmt.setString(parameterIndex++, status);
				}
			}
			// Only SQLException is wrapped by this method; other exceptions raised while binding
			// or reading reach the caller unchanged.
			stmt.setInt(parameterIndex++, request.getDurationLimit());
			stmt.setInt(parameterIndex++, request.getLimit());
			stmt.setInt(parameterIndex++, request.getOffset());

			// Execute the query
			rs = stmt.executeQuery();

			// Populate response
			while (rs.next()) {
				ZeroCallOrderSearch order = new ZeroCallOrderSearch();
				order.setVendorId(rs.getString("p.vendor_id"));
				order.setOrderId(rs.getString("p.vendor_prx_ref_id"));
				order.setPrescriptionId(rs.getString("p.id"));
				order.setDoctorId(rs.getString("doctor_id"));
				order.setDoctorName(rs.getString("doctor_name"));
				order.setStatus(rs.getString("p.status"));

				// Format creation time
				long timeInMillis = rs.getLong("p.create_time_millis");
				String formattedDateTime = DateTimeUtility.milliSecsToDateStringFormat(timeInMillis, "dd-MMM-yyyy, HH:mm");
				order.setOrderDateTime(formattedDateTime);

				// Set total duration
				order.setCallDuration(rs.getInt("total_duration"));

				data.add(order);
			}

			// Total records for pagination
			Long totalRecords = fetchZeroCallOrdersCount(request);
			response.setRecordsTotal(totalRecords);

		} catch (SQLException e) {
			log.error("Zero Call Order Fetch: SQLException: ", e);
			throw new SystemException("Something went wrong while fetching Zero Call Order report.");
		} finally {
			close(rs);
            close(stmt);
            close(connection);
		}

		return response;
	}

	/**
	 * Counts every row the zero-call query would return across all pages. Its filters and HAVING
	 * condition must stay identical to fetchZeroCallOrders, or the total will not match the pages.
	 * COUNT over the derived table always returns one row, so the final 0L is reached only if that
	 * row is somehow missing.
	 */
	public Long fetchZeroCallOrdersCount(final ZeroCallOrderRequest request) throws SystemException {
		 Connection connection = null;
		 PreparedStatement stmt = null;
		 ResultSet rs = null;

		// Base query for count
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) AS total_records ");
		sb.append("FROM ( SELECT p.id FROM prescription_master_details p LEFT JOIN call_audit c ON p.id = c.prescription_id where p.create_time_millis BETWEEN ? and ? ");
		if (StringUtils.isNotBlank(request.getVendorId())) {
			sb.append(" and p.vendor_id = ? ");
		}
		if ( null != request.getStatuses() && request.getStatuses().length>0) {
			sb.append(" and p.status in( ");
			String prefix = "";
			for (String status : request.getStatuses()) {
				sb.append(prefix);
				prefix = ",";
				sb.append("?");
			}
			sb.append(")");
		}

		sb.append(" GROUP BY p.id, p.patient_id, p.doctor_id, p.create_time_millis ");
		// HAVING repeats the sum expression instead of using an alias, because this inner select
		// does not define total_duration.
		sb.append("HAVING COALESCE(SUM(c.duration), 0) < ? ) AS sub");

		try {
            connection = getConnection();
            stmt = connection.prepareStatement(sb.toString());

			// Set parameters
			int parameterIndex = 1;
			Long startTimeMS = DateTimeUtility.milliSecsFromDateString(request.getOrderedDate(), "dd-MMM-yyyy");
			Long endTimeMS = DateTimeUtility.addDaysToMilliseconds(startTimeMS, 1);
			stmt.setLong(parameterIndex++, startTimeMS);
			stmt.setLong(parameterIndex++, endTimeMS);
			if (StringUtils.isNotBlank(request.getVendorId())) {
				stmt.setString(parameterIndex++, request.getVendorId());
			}
			if (null != request.getStatuses()) {
				for (String status : request.getStatuses()) {
					stmt.setString(parameterIndex++, status);
				}
			}
			stmt.setInt(parameterIndex++, request.getDurationLimit());

			// Execute the count query
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getLong("total_records");
			}

		} catch (Exception e) {
			log.error("Zero Call Order Fetch: SQLException: ", e);
			throw new SystemException("Something went wrong while fetching Zero Call Order report.");
		} finally {
			close(rs);
            close(stmt);
            close(connection);
		}

		return 0L;
	}


	/**
	 * Pages through connectivity requests, newest first, with created_at strictly between the
	 * start and end instants. The status and reference id filters are optional. A SQLException is
	 * only logged, so the caller receives the rows read so far and no totals, instead of an
	 * exception.
	 */
	public DataTableResponse<List<SFTPHistoryDetails>> fetchSftpHistory(SFTPHistoryRequest filter) {
		 Connection connection = null;
		 PreparedStatement stmt = null;
		 ResultSet rs = null;

		// Response object
		 DataTableResponse<List<SFTPHistoryDetails>> response = new DataTableResponse<>();
		 List<SFTPHistoryDetails> data = new ArrayList<>();
		response.setData(data);

		// Base query
		StringBuilder sb = new StringBuilder();
		sb.append("select cr.consultation_id, cr.reference_id, cr.created_at, cr.updated_at, cr.status ");
		sb.append(" from ");
		if (StringUtils.isNotBlank(connectorDBSchema)) {
			sb.append(connectorDBSchema);
		}
		sb.append("connectivity_requests cr where created_at > ? and created_at < ?");
		if (StringUtils.isNotBlank(filter.getStatus())) {
			sb.append(" and cr.status = ? ");
		}
		if (StringUtils.isNotBlank(filter.getPharmacyOrderId())) {
			sb.append(" and cr.reference_id = ? ");
		}
		sb.append("ORDER BY cr.created_at desc LIMIT ? OFFSET ?");

		try {
			connection = getConnection();
			stmt = connection.prepareStatement(sb.toString());

			// Set parameters
			int parameterIndex = 1;
			// The filter's creation instants are converted to JDBC timestamps for binding.
			stmt.setTimestamp(parameterIndex++, java.sql.Timestamp.from(filter.getCreationDateStart()));
			stmt.setTimestamp(parameterIndex++,java.sql.Timestamp.from(filter.getCreationDateEnd()));

			if (StringUtils.isNotBlank(filter.getStatus())) {
				stmt.setString(parameterIndex++, filter.getStatus());
			}
			if (StringUtils.isNotBlank(filter.getPharmacyOrderId())) {
				stmt.setString(parameterIndex++, filter.getPharmacyOrderId());
			}
			stmt.setInt(parameterIndex++, filter.getLimit());
			stmt.setInt(parameterIndex++, filter.getOffset());

			// Execute the query
			rs = stmt.executeQuery();

			// Populate response
			while (rs.next()) {
				SFTPHistoryDetails detail = SFTPHistoryDetails.builder()
						.pharmacyOrderId(rs.getString("reference_id"))
						.consultationId(rs.getString("consultation_id"))
						.createdAt(rs.getTimestamp("created_at"))
						.updatedAt(rs.getTimestamp("updated_at"))
						.status(rs.getString("status"))
						.build();
				data.add(detail);
			}

			// Total records for pagination
			Long totalRecords = fetchSftpHistoryCount(connection, filter);
			response.setRecordsTotal(totalRecords);
			// Total and filtered counts are given the same value, because the count already
			// applies every filter.
			response.setRecordsFiltered(totalRecords);


		} catch (SQLException e) {
			log.error("SFTP Fetch: SQLException: ", e);
		} finally {
			close(rs);
			close(stmt);
            close(connection);
		}

		return response;
	}

	/**
	 * Counts the connectivity requests that match the same filters as the page query, without
	 * LIMIT and OFFSET. The caller owns the connection, so only the statement and result set are
	 * closed here. Any exception is logged and the method returns 0.
	 */
	private long fetchSftpHistoryCount(final Connection connection, final SFTPHistoryRequest filter) {
		 PreparedStatement stmt = null;
		 ResultSet resultSet = null;


		StringBuilder sb = new StringBuilder();
		// Counting consultation_id leaves out rows where that column is NULL.
		sb.append("select count(cr.consultation_id) as rownum ");
		sb.append("from ");
		if (StringUtils.isNotBlank(connectorDBSchema)) {
			sb.append(connectorDBSchema);
		}
		sb.append("connectivity_requests cr where created_at > ? and created_at < ? ");
		if (StringUtils.isNotBlank(filter.getStatus())) {
			sb.append(" and cr.status = ? ");
		}
		if (StringUtils.isNotBlank(filter.getPharmacyOrderId())) {
			sb.append(" and cr.reference_id = ? ");
		}

		try {
			stmt = connection.prepareStatement(sb.toString());

			// Set parameters
			int parameterIndex = 1;
			stmt.setTimestamp(parameterIndex++, java.sql.Timestamp.from(filter.getCreationDateStart()));
			stmt.setTimestamp(parameterIndex++, java.sql.Timestamp.from(filter.getCreationDateEnd()));
			if (StringUtils.isNotBlank(filter.getStatus())) {
				stmt.setString(parameterIndex++, filter.getStatus());
			}
			if (StringUtils.isNotBlank(filter.getPharmacyOrderId())) {
				stmt.setString(parameterIndex++, filter.getPharmacyOrderId());
			}

			resultSet = stmt.executeQuery();

			// Populate result
			if (!resultSet.next()) {
				return 0L;
			}
			return resultSet.getInt("rownum");

		} catch (Exception e) {
			log.error("get sftp count: SQLException: ", e);
		} finally {
			close(resultSet);
			close(stmt);
		}
		return 0L;
	}

	/**
	 * Deletes connectivity requests created more than cutoffDays before the database's NOW() and
	 * returns the number of rows removed. For example, 30 removes rows older than thirty days, and
	 * 0 removes every row created before the current time. The annotation asks for rollback on any
	 * exception, and a SQLException is passed on to the caller.
	 */
	@Transactional(rollbackFor = Exception.class)
	public int deleteConnectivityRequestsOlderThan(final int cutoffDays) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ");
		if (StringUtils.isNotBlank(connectorDBSchema)) {
			sb.append(connectorDBSchema);
		}
		sb.append("connectivity_requests where created_at < NOW() - INTERVAL ? DAY ");
		Connection connection = null;
		PreparedStatement stmt = null;
		try {
			connection = getConnection();
			stmt = connection.prepareStatement(sb.toString());
			stmt.setInt(1, cutoffDays);
			return stmt.executeUpdate();
		} finally {
			close(stmt);
			close(connection);
		}
	}

}

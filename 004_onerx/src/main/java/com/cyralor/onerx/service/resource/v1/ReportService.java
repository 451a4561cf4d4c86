/*
 * Serves the reporting REST endpoints under /v1/reports, each of which scopes the incoming request
 * to the caller and hands it to a reporting component, returning JSON, an in-memory .xlsx
 * attachment, or cached dashboard bytes. The caller's identity comes from the inherited
 * UserContext getters, and most handlers copy the caller's vendor id into the request before
 * delegating, so the component sees the effective vendor. The direct call-audit export reads
 * per-vendor properties to allow the export and to bound its date range. The Call Audit Gaps path
 * queues work instead: it normalises the request, creates a report request record, then dispatches
 * it by that record's id. The two dashboard endpoints turn the component's file, or its
 * not-modified verdict for an If-None-Match header, into a response with an ETag and private cache
 * headers.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.model.StringResponse;
import com.cyralor.onerx.model.notifications.WebhookHistoryDetails;
import com.cyralor.onerx.model.notifications.WebhookHistoryRequest;
import com.cyralor.onerx.model.report.DoctorPerformanceReportRequest;
import com.cyralor.onerx.model.report.DoctorPerformanceResponse;
import com.cyralor.onerx.model.report.DoctorQualityRequests;
import com.cyralor.onerx.model.report.DoctorQualityResponse;
import com.cyralor.onerx.model.report.PrescriptionCallAuditRatingReportRequest;
import com.cyralor.onerx.model.report.PrescriptionStatusReportEntity;
import com.cyralor.onerx.model.report.PrescriptionStatusReportRequest;
import com.cyralor.onerx.model.report.SFTPHistoryDetails;
import com.cyralor.onerx.model.report.SFTPHistoryRequest;
import com.cyralor.onerx.model.report.TranscriptionAuditReportRequest;
import com.cyralor.onerx.model.report.ZeroCallOrderRequest;
import com.cyralor.onerx.model.reporting.ReportDownloadResponse;
import com.cyralor.onerx.model.reporting.ReportRequestDetails;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.service.component.CommonUtilityComponent;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.WebhookComponent;
import com.cyralor.onerx.service.component.analytics.DoctorAnalyticsComponent;
import com.cyralor.onerx.service.component.report.CallAuditDashboardComponent;
import com.cyralor.onerx.service.component.report.ReportComponent;
import com.cyralor.onerx.service.component.report.ReportRequestComponent;
import com.cyralor.onerx.service.constant.ReportCode;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Path("/v1/reports")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Report Service", produces = MediaType.APPLICATION_JSON)
public class ReportService extends UserContext {
	private static final Logger log = LogManager.getLogger(ReportService.class);

	/**
	 * Max age, in seconds, of the /call-audit-dashboard responses.
	 */
	@Value("${reporting.dashboard.cache.seconds:1800}")
	private int dashboardCacheSeconds;

	/**
	 * Widest date span, in days, allowed for an on-demand report request.
	 */
	@Value("${reporting.max.range.days:92}")
	private int reportingMaxRangeDays;

	/**
	 * Collaborators are injected by bean name; reportComponent serves most synchronous reports,
	 * and reportRequestComponent owns the queued report request records.
	 */
	@Resource(name = "reportComponent")
	private ReportComponent reportComponent;

	@Resource(name = "doctorAnalyticsComponent")
	private DoctorAnalyticsComponent doctorAnalyticsComponent;

	@Resource(name = "webhookComponent")
	private WebhookComponent webhookComponent;

	@Resource(name = "1rxCacheManager")
	private OnerxCacheManager onerxCacheManager;

	@Resource(name = "commonUtilityComponent")
	private CommonUtilityComponent commonUtilityComponent;

	@Resource(name = "callAuditDashboardComponent")
	private CallAuditDashboardComponent callAuditDashboardComponent;

	@Resource(name = "reportRequestComponent")
	private ReportRequestComponent reportRequestComponent;

	/**
	 * Returns the status-count entity wrapped in a GenericResponseEntity, unlike most endpoints
	 * here, which return the component result directly as the body.
	 */
	@POST
	@Path("/prescription-status-count-report")
	@ApiOperation(value = "Get Prescription Status count Report", response = GenericResponseEntity.class)
	@ApiResponses({
			@ApiResponse(code = 200, message = "Draft Prescription created successfully.", response = GenericResponseEntity.class),
			@ApiResponse(code = 400, message = "Invalid Patient inputs.", response = GenericResponseEntity.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = GenericResponseEntity.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = GenericResponseEntity.class) })
	public Response prescriptionDailyStatusCountReport(final PrescriptionStatusReportRequest request)
			throws UserInputException, SystemException, ForbiddenAccessException {

		PrescriptionStatusReportEntity prescriptionStatusReportEntity = reportComponent
				.prescriptionDailyStatusCountReport(request);

		return Response.ok(new GenericResponseEntity(prescriptionStatusReportEntity, null)).build();
	}

	@POST
	@Path("/search-webhooks")
	@ApiOperation(value = "Fetch Webhook History Details", notes = "Fetch Webhook History Details.", response = Response.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful fetched"),
			@ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
			@ApiResponse(code = 500, message = "Internal server error") })
	public Response getWebhookHistory(final WebhookHistoryRequest filter)
			throws UserInputException, SystemException {
		// The filter goes to the webhook component unchanged, and the DataTableResponse it builds
		// is returned as the body.
		DataTableResponse<List<WebhookHistoryDetails>> data = webhookComponent.getWebhookHistory(filter);
		return Response.ok(data).build();
	}

	@GET
	@Path("/webhooks/{id}/payload")
	@ApiOperation(value = "Fetch webhooks payload", notes = "Fetch webhooks payload.", response = Response.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful fetched"),
			@ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
			@ApiResponse(code = 500, message = "Internal server error") })
	public Response getWebhookPayload(@PathParam(value = "id") final long id) {
		// defaultString turns a null payload into an empty string, so the StringResponse body
		// carries a string rather than null even when the component finds nothing.
		String payload = StringUtils.defaultString(webhookComponent.getWebhookPayload(id));
		StringResponse data = new StringResponse(payload, null);
		return Response.ok(data).build();
	}

	@POST
	@Path("/search-sftp")
	@ApiOperation(value = "Fetch SFTP History Details", notes = "Fetch SFTP History Details.", response = Response.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful fetched"),
			@ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
			@ApiResponse(code = 500, message = "Internal server error") })
	public Response getSftpHistory(final SFTPHistoryRequest filter)
			throws UserInputException, SystemException {
		// Like the webhook search, the filter is passed through as sent and the component's
		// DataTableResponse becomes the body.
		DataTableResponse<List<SFTPHistoryDetails>> data = reportComponent.getSftpHistory(filter);
		return Response.ok(data).build();
	}

	@POST
	@Path("/doctor-performance")
	@ApiOperation(value = "Fetch Doctor Performance Report", notes = "Fetch Doctor Performance Report", response = Response.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful fetched"),
			@ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
			@ApiResponse(code = 500, message = "Internal server error") })
	public Response getDoctorPerformanceReport(final DoctorPerformanceReportRequest request)
			throws SystemException {

		// When the caller has a non-blank vendor id other than "ROOT", it overwrites whatever
		// vendorId the body sent, so such a caller can only ask about its own vendor. A "ROOT" or
		// blank caller keeps the body's value, which may itself be blank. The same rule opens most
		// handlers below.
		if (!"ROOT".equals(this.getVendorId()) && StringUtils.isNotBlank(this.getVendorId())) {
			request.setVendorId(this.getVendorId());
		}
		DoctorPerformanceResponse response = doctorAnalyticsComponent.getAllDoctorPerformanceDetails(request);
		return Response.ok(response).build();
	}

	@POST
	@Path("/doctor-performance/export")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
	@ApiOperation(value = "Export Doctor Performance", response = Response.class)
	@ApiResponses({
			@ApiResponse(code = 202, message = "Doctor Performance fetched successfully.", response = Response.class),
			@ApiResponse(code = 400, message = "Invalid inputs.", response = Response.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = Response.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = Response.class) })
	public Response exportDoctorPerformance(final DoctorPerformanceReportRequest request)
			throws UserInputException, SystemException, ForbiddenAccessException, javax.transaction.SystemException, IOException {

		if (!"ROOT".equals(this.getVendorId()) && StringUtils.isNotBlank(this.getVendorId())) {
			request.setVendorId(this.getVendorId());
		}
		// The component returns a populated Apache POI workbook; turning it into bytes happens
		// here.
		Workbook workbook = doctorAnalyticsComponent.exportDoctorPerformance(request);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole workbook is written into memory before the response is built, so the entity is
		// a complete byte array rather than a stream, and a write failure surfaces as IOException
		// from this method.
		workbook.write(out);
		byte[] excelData = out.toByteArray();

		// The attachment Content-Disposition makes browsers save the bytes as
		// doctor_performance_report.xlsx instead of trying to render them.
		return Response.ok(excelData)
				.header("Content-Disposition", "attachment; filename=\"doctor_performance_report.xlsx\"").build();
	}

	@POST
	@Path("/prescriptions/call-audit-rating/export")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
	@ApiOperation(value = "Export Prescription Call Audit Rating", response = Response.class)
	@ApiResponses({
			@ApiResponse(code = 202, message = " Prescription Call Audit Rating fetched successfully.", response = Response.class),
			@ApiResponse(code = 400, message = "Invalid inputs.", response = Response.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = Response.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = Response.class) })
	public Response exportPrescriptionCallAuditRating(final PrescriptionCallAuditRatingReportRequest request)
			throws UserInputException, SystemException, ForbiddenAccessException, javax.transaction.SystemException, IOException {

		// Vendor scoping must come first: the export flag and the max-days property below are both
		// read for request.getVendorId(), so the effective vendor decides both.
		if (!"ROOT".equals(this.getVendorId()) && StringUtils.isNotBlank(this.getVendorId())) {
			request.setVendorId(this.getVendorId());
		}
		log.info("Call Audit export requested by : {} with parameters: {}",this.getUserId(), request);
		// The default of true applies when the component finds no value for the vendor, so only a
		// configured false blocks the export, and it does so before any date handling or query.
		boolean isExportAllowed = commonUtilityComponent.getVendorBooleanPropertyOrDefault(request.getVendorId(), "@_@prescription.audit.export.allowed", true);
		if (!isExportAllowed) {
			log.info("Call Audit Export Not Allowed for: {}, VendorId:{}",this.getUserId(), request.getVendorId());
			throw new ForbiddenAccessException("Call Audit Export not Allowed. Please contact Admin.");
		}
		// Validation rewrites the creation-date bounds in place and leaves both of them set, so
		// the export below always queries a closed window.
		validateCallAuditExportRequest(request);
		// The measured time covers the query, the workbook build and the write into memory, but
		// not the byte copy or the delivery of the response.
		long startTime = System.currentTimeMillis();
		Workbook workbook = reportComponent.exportPrescriptionCallAuditRating(request);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		log.info("Time taken for Call AuditExport: {} millis", Long.valueOf(System.currentTimeMillis() - startTime));
		byte[] excelData = out.toByteArray();

		return Response.ok(excelData)
				.header("Content-Disposition", "attachment; filename=\"order_call_rating_Audit.xlsx\"").build();
	}

	/**
	 * Bounds the call-audit export window to the vendor's max-days property (default 7) and fills
	 * in any missing end, mutating the request. Every date is parsed and formatted with the single
	 * pattern "dd-MMM-yyyy, HH:mm". The only failure it raises itself is a start later than the
	 * end.
	 */
	void validateCallAuditExportRequest(final PrescriptionCallAuditRatingReportRequest request) throws UserInputException {
		int maxDaysAllowed = commonUtilityComponent.getVendorIntegerPropertyOrDefault(request.getVendorId(), "@_@max.order.audit.export.days", 7);
		// With neither bound given, the window becomes the last maxDaysAllowed days ending now,
		// for example now minus 7 days to now. Both bounds are then non-blank, so this request
		// also passes through the next check.
		if (StringUtils.isBlank(request.getCreationDateAfter()) && StringUtils.isBlank(request.getCreationDateBefore())) {
			request.setCreationDateBefore(DateTimeUtility.formattedStringFromDate(new Date(), "dd-MMM-yyyy, HH:mm"));
			Date startDate = DateTimeUtility.addDaysToDate(new Date(), -1 * maxDaysAllowed);
			request.setCreationDateAfter(DateTimeUtility.formattedStringFromDate(startDate, "dd-MMM-yyyy, HH:mm"));
		}
		// With both bounds present, an inverted range is rejected. A span longer than
		// maxDaysAllowed keeps the end and pulls the start forward: with max 7, a span the utility
		// counts as 20 days becomes the 7 days ending at dateBefore. A span exactly equal to the
		// maximum is left as is.
		if (StringUtils.isNotBlank(request.getCreationDateAfter()) && StringUtils.isNotBlank(request.getCreationDateBefore())) {
			Date dateAfter = DateTimeUtility.dateFromDateString(request.getCreationDateAfter(), "dd-MMM-yyyy, HH:mm");
			Date dateBefore = DateTimeUtility.dateFromDateString(request.getCreationDateBefore(), "dd-MMM-yyyy, HH:mm");
			if (dateAfter.after(dateBefore))
				throw new UserInputException("End Date can not be less than Start Date");
			// Math.abs makes the comparison independent of the sign of the difference; only the
			// start moves, never the end.
			if (Math.abs(DateTimeUtility.getDaysDifferenceFromMS(Long.valueOf(dateBefore.getTime()), Long.valueOf(dateAfter.getTime())).longValue()) > maxDaysAllowed) {
				Date newDateAfter = DateTimeUtility.addDaysToDate(dateBefore, -1 * maxDaysAllowed);
				request.setCreationDateAfter(DateTimeUtility.formattedStringFromDate(newDateAfter, "dd-MMM-yyyy, HH:mm"));
			}
		} else if (StringUtils.isBlank(request.getCreationDateAfter())) {
			// Only an end was given, so the start is set maxDaysAllowed days before it.
			Date dateBefore = DateTimeUtility.dateFromDateString(request.getCreationDateBefore(), "dd-MMM-yyyy, HH:mm");
			Date newDateAfter = DateTimeUtility.addDaysToDate(dateBefore, -1 * maxDaysAllowed);
			request.setCreationDateAfter(DateTimeUtility.formattedStringFromDate(newDateAfter, "dd-MMM-yyyy, HH:mm"));
		} else {
			// Only a start was given, so the end is set maxDaysAllowed days after it, even if that
			// lies beyond the current time.
			Date dateAfter = DateTimeUtility.dateFromDateString(request.getCreationDateAfter(), "dd-MMM-yyyy, HH:mm");
			Date newDateBefore = DateTimeUtility.addDaysToDate(dateAfter, maxDaysAllowed);
			request.setCreationDateBefore(DateTimeUtility.formattedStringFromDate(newDateBefore, "dd-MMM-yyyy, HH:mm"));
		}
	}

	@POST
	@Path("/orders/zero-call")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
	@ApiOperation(value = "Export Zero Call Orders", response = Response.class)
	@ApiResponses({
			@ApiResponse(code = 202, message = " Zero Call Orders fetched successfully.", response = Response.class),
			@ApiResponse(code = 400, message = "Invalid inputs.", response = Response.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = Response.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = Response.class) })
	public Response exportZeroCallOrders(final ZeroCallOrderRequest request)
			throws UserInputException, SystemException, ForbiddenAccessException, IOException {

		if (!"ROOT".equals(this.getVendorId()) && StringUtils.isNotBlank(this.getVendorId())) {
			request.setVendorId(this.getVendorId());
		}
		// The request goes to the component right after vendor scoping; the workbook is then
		// serialised in memory like the other exports.
		Workbook workbook = reportComponent.exportZeroCallOrders(request);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		byte[] excelData = out.toByteArray();

		return Response.ok(excelData).header("Content-Disposition", "attachment; filename=\"zero_call_orders_report.xlsx\"")
				.build();
	}

	@GET
	@Path("/doctors/{doctorId}")
	@ApiOperation(value = "Fetch Doctor All time Report", notes = "Fetch Doctor All time Report", response = Response.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful fetched"),
			@ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
			@ApiResponse(code = 500, message = "Internal server error") })
	public Response getDoctorAllTimeReport(@PathParam(value = "doctorId") final String doctorId)
			throws SystemException, UserInputException, ForbiddenAccessException {
		// The request is built from the path alone: the doctor id comes from the URL and the
		// vendor only from the caller, so for a "ROOT" or blank caller the vendor stays unset.
		DoctorQualityRequests request = new DoctorQualityRequests();
		if (!"ROOT".equals(this.getVendorId()) && StringUtils.isNotBlank(this.getVendorId())) {
			request.setVendorId(this.getVendorId());
		}
		request.setDoctorId(doctorId);
		DoctorQualityResponse response = reportComponent.getDoctorAllTimeReport(request);
		return Response.ok(response).build();
	}

	@POST
	@Path("/summary/doctors")
	@ApiOperation(value = "Fetch Doctors All time Report", notes = "Fetch Doctors All time Report", response = Response.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful fetched"),
			@ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
			@ApiResponse(code = 500, message = "Internal server error") })
	public Response getAllDoctorSummaryReport(final DoctorQualityRequests request) {
		if (!"ROOT".equals(this.getVendorId()) && StringUtils.isNotBlank(this.getVendorId())) {
			request.setVendorId(this.getVendorId());
		}
		// Besides vendor scoping, a caller that has a doctor id is pinned to it, overriding any
		// doctorId in the body.
		if (StringUtils.isNotBlank(this.getDoctorId())) {
			request.setDoctorId(this.getDoctorId());
		}
		DataTableResponse<List<DoctorQualityResponse>> response = reportComponent.getAllDoctorSummaryReport(request);
		return Response.ok(response).build();
	}

	/**
	 * Queues a Call Audit Gaps report and dispatches it for building.
	 */
	@POST
	@Path("/call-audit-gaps/requests")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Queue a Call Audit Gaps report; the report Lambda builds it from S3", response = ReportRequestDetails.class)
	public Response requestCallAuditGapsReport(final TranscriptionAuditReportRequest request)
			throws UserInputException, SystemException, ForbiddenAccessException {
		if (!"ROOT".equals(this.getVendorId()) && StringUtils.isNotBlank(this.getVendorId())) {
			request.setVendorId(this.getVendorId());
		}
		// This checks the same vendor property, with the same default of true, as the direct
		// call-audit export, so a single setting allows or blocks both.
		boolean isExportAllowed = commonUtilityComponent
				.getVendorBooleanPropertyOrDefault(request.getVendorId(), "@_@prescription.audit.export.allowed", true);
		if (!isExportAllowed) {
			throw new ForbiddenAccessException("Call Audit Gaps export not allowed. Please contact Admin.");
		}
		// The range is normalised with reportingMaxRangeDays (configured default 92) rather than
		// the per-vendor 7-day default of the direct export. Both normalisations run before the
		// summary is built, so the stored text shows the final values.
		reportComponent.normaliseTranscriptionAuditDateRange(request, reportingMaxRangeDays);
		reportComponent.normaliseTranscriptionAuditStatus(request);
		// Blank filters read as "all"; for example, a request with no doctor, vendor or status
		// gives "<after> to <before> | doctor: all | client: all | status: all".
		String subDetails = request.getAuditDateAfter() + " to " + request.getAuditDateBefore()
				+ " | doctor: " + StringUtils.defaultIfBlank(request.getDoctorId(), "all")
				+ " | client: " + StringUtils.defaultIfBlank(request.getVendorId(), "all")
				+ " | status: " + StringUtils.defaultIfBlank(request.getStatus(), "all");
		// The record must exist before dispatch because dispatch is keyed by its id. The reply is
		// 202 Accepted with the dispatch result, since the report itself is built later.
		ReportRequestDetails created = reportRequestComponent.create(ReportCode.CALL_AUDIT_DOCTOR_GAPS,
				request.getVendorId(), this.getUserId(), request, subDetails);
		return Response.accepted(reportRequestComponent.dispatch(created.getId(), request)).build();
	}

	/**
	 * Report requests visible to the caller.
	 */
	@GET
	@Path("/requests")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "List report requests visible to the caller", response = List.class)
	public Response listReportRequests(@QueryParam("code") final String code) throws UserInputException {
		ReportCode reportCode;
		try {
			// A blank or missing code defaults to CALL_AUDIT_DOCTOR_GAPS. Enum valueOf matches
			// only the exact, case-sensitive constant name, and any other value throws
			// IllegalArgumentException, which is rethrown as UserInputException.
			reportCode = ReportCode
					.valueOf(StringUtils.defaultIfBlank(code, ReportCode.CALL_AUDIT_DOCTOR_GAPS.name()));
		} catch (IllegalArgumentException e) {
			throw new UserInputException("Unknown report code " + code);
		}
		// Which records are returned is decided by the component from the caller's vendor id and
		// its isRoot verdict on that id; this method adds no filtering of its own.
		return Response.ok(reportRequestComponent.list(reportCode, this.getVendorId(),
				reportRequestComponent.isRoot(this.getVendorId()))).build();
	}

	/**
	 * A short-lived pre-signed download URL for a completed report.
	 */
	@GET
	@Path("/requests/{id}/download")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Short-lived pre-signed download URL for a completed report", response = ReportDownloadResponse.class)
	public Response downloadReportRequest(@PathParam("id") final String id)
			throws ResourceNotFoundException, ForbiddenAccessException, UserInputException {
		// The id is passed through as an unparsed string, together with the same vendor id and
		// isRoot pair used for listing.
		return Response.ok(reportRequestComponent.download(id, this.getVendorId(),
				reportRequestComponent.isRoot(this.getVendorId()))).build();
	}

	@GET
	@Path("/call-audit-dashboard/doctors/{doctorId}")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation("Call Audit Dashboard: one doctor's checklist results by day")
	@ApiResponses({
			@ApiResponse(code = 200, message = " Zero Call Orders fetched successfully.", response = Response.class),
			@ApiResponse(code = 400, message = "Invalid inputs.", response = Response.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = Response.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = Response.class) })
	public Response getCallAuditDashboardDoctor(@PathParam("doctorId") final String doctorId,
			@HeaderParam(HttpHeaders.IF_NONE_MATCH) final String ifNoneMatch)
			throws ResourceNotFoundException, ForbiddenAccessException {
		// JAX-RS prefers the template with more literal characters, and {dataset} matches only a
		// single path segment, so any /call-audit-dashboard/doctors/{id} lands here. The raw
		// If-None-Match header, possibly null, goes to the component.
		return dashboardResponse(callAuditDashboardComponent.doctor(doctorId, ifNoneMatch));
	}

	@GET
	@Path("/call-audit-dashboard/{dataset}")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation("Call Audit Dashboard: one of the nightly data files")
	@ApiResponses({
			@ApiResponse(code = 200, message = " Zero Call Orders fetched successfully.", response = Response.class),
			@ApiResponse(code = 400, message = "Invalid inputs.", response = Response.class),
			@ApiResponse(code = 403, message = "AccessForbidden", response = Response.class),
			@ApiResponse(code = 500, message = "Internal server error.", response = Response.class) })
	public Response getCallAuditDashboardData(@PathParam("dataset") final String dataset,
			@HeaderParam(HttpHeaders.IF_NONE_MATCH) final String ifNoneMatch)
			throws ResourceNotFoundException, ForbiddenAccessException {
		// A bare /call-audit-dashboard/doctors matches this template with dataset "doctors". Which
		// dataset names exist, and the not-modified decision for the header, are left to the
		// component.
		return dashboardResponse(callAuditDashboardComponent.dataset(dataset, ifNoneMatch));
	}

	/**
	 * Turns a DashboardFile from {@link CallAuditDashboardComponent} into the HTTP
	 * response: either the stored content (with Content-Encoding: gzip when the
	 * file is gzipped) or nothing at all (304), plus the ETag and cache headers.
	 */
	private Response dashboardResponse(final CallAuditDashboardComponent.DashboardFile file) {
		// A private Cache-Control asks shared caches not to store the file. JAX-RS CacheControl
		// defaults no-transform to true, so it is switched off here. Max age comes from
		// dashboardCacheSeconds, whose default of 1800 seconds is 30 minutes.
		CacheControl cache = new CacheControl();
		cache.setPrivate(true);
		cache.setNoTransform(false);
		cache.setMaxAge(this.dashboardCacheSeconds);
		Response.ResponseBuilder response;
		// A 304 carries no body, but it still receives the ETag and Cache-Control set below, so
		// the client renews its max age and keeps the tag.
		if (file.isNotModified()) {
			response = Response.notModified();
		} else {
			byte[] content = file.getContent();
			// The byte array is captured by the lambda and written only when the runtime
			// serialises the entity, exactly as stored, with no re-encoding.
			response = Response.ok((StreamingOutput) out -> out.write(content));
			// The header tells the client to decompress a gzipped file; without it the client
			// would get the raw compressed bytes as the body.
			if (file.isGzipped()) {
				response.header(HttpHeaders.CONTENT_ENCODING, "gzip");
			}
		}
		// A blank ETag sends no ETag header, so the client has no value to return in If-None-Match
		// and the next request is served in full. EntityTag built from a single value is a strong
		// tag.
		if (StringUtils.isNotBlank(file.getEtag())) {
			response.tag(new EntityTag(file.getEtag()));
		}
		return response.cacheControl(cache).build();
	}
}

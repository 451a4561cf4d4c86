/*
 * Answers report reads and builds Excel exports. Each public method checks its request, then hands
 * off to ReportSqlRepository or to the analytics repositories. Vendor scoping comes from the
 * caller's vendor id, inherited from UserContext: scopedVendor replaces the requested vendor, and
 * checkAuthorizationContextQuietly rejects a doctor from another vendor. The doctor performance
 * report joins four sources keyed by doctor id: order counts, status activity, prescription
 * working time and call time. It fills the derived times and hourly rates into each row in place.
 * Both exports share toWorkbook, which returns a header-only workbook when there are no rows.
 */
package com.cyralor.onerx.service.component.report;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.DoctorActivityTiming;
import com.cyralor.onerx.model.prescription.DoctorAnalyticsFilter;
import com.cyralor.onerx.model.report.DoctorPerformance;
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
import com.cyralor.onerx.model.report.ZeroCallOrderSearch;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.mapper.DoctorMapper;
import com.cyralor.onerx.service.mapper.DoctorPerformanceMapper;
import com.cyralor.onerx.service.pojo.prescription.PrescriptionCallRatingDetails;
import com.cyralor.onerx.model.report.DoctorPerformanceSummary;
import com.cyralor.onerx.service.repository.DoctorRepository;
import com.cyralor.onerx.service.repository.OrderAnalyticsRepository;
import com.cyralor.onerx.service.repository.ReportSqlRepository;
import com.cyralor.onerx.service.repository.analytics.DoctorPerformanceAnalyticsRepository;
import com.cyralor.onerx.service.repository.order.PrescriptionCallRatingRepository;
import com.cyralor.onerx.service.util.ObjectToExcelConverter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Component;

/**
 * The report resources' reads and exports: prescription status counts, call-audit ratings, zero
 * call orders, SFTP history, doctor performance over a window and doctor quality (all time).
 * Non-ROOT callers only see their own vendor.
 */
@Component
public class ReportComponent extends UserContext {

    /**
     * Day, abbreviated month, year and 24-hour time. Used to parse the request's date strings into
     * millis and to format the dates the transcription audit normaliser writes back.
     */
    private static final String DATE_FORMAT = "dd-MMM-yyyy, HH:mm";

    @Resource(name = ReportSqlRepository.BEAN_NAME)
    private ReportSqlRepository reportSqlRepository;

    @Resource(name = OrderAnalyticsRepository.BEAN_NAME)
    private OrderAnalyticsRepository orderAnalyticsRepository;

    @Resource(name = DoctorPerformanceAnalyticsRepository.BEAN_NAME)
    private DoctorPerformanceAnalyticsRepository doctorPerformanceAnalyticsRepository;

    @Resource(name = PrescriptionCallRatingRepository.BEAN_NAME)
    private PrescriptionCallRatingRepository prescriptionCallRatingRepository;

    @Resource(name = DoctorRepository.BEAN_NAME)
    private DoctorRepository doctorRepository;

    @Resource(name = DoctorMapper.BEAN_NAME)
    private DoctorMapper doctorMapper;

    @Resource(name = DoctorPerformanceMapper.BEAN_NAME)
    private DoctorPerformanceMapper doctorPerformanceMapper;

    @Resource(name = DoctorActivityProcessor.BEAN_NAME)
    private DoctorActivityProcessor doctorActivityProcessor;

    @Resource(name = DoctorCallTimingProcessor.BEAN_NAME)
    private DoctorCallTimingProcessor doctorCallTimingProcessor;

    @Resource(name = DoctorRxTimingProcessor.BEAN_NAME)
    private DoctorRxTimingProcessor doctorRxTimingProcessor;

    public PrescriptionStatusReportEntity prescriptionDailyStatusCountReport(final PrescriptionStatusReportRequest request)
            throws UserInputException, SystemException {
        // The null checks come before the comparison below, which unboxes both bounds and would
        // otherwise throw on a missing one.
        if (request == null || request.getStartTimeMillis() == null || request.getEndTimeMillis() == null) {
            throw new UserInputException("startTimeMillis and endTimeMillis are required");
        }
        // Equal start and end pass; only a start strictly after the end is rejected.
        if (request.getStartTimeMillis() > request.getEndTimeMillis()) {
            throw new UserInputException("End Date can not be less than Start Date");
        }
        // A ROOT caller, or one with no vendor, gets the requested vendorId, which may be null.
        // Any other caller gets their own vendor whatever the request asked for.
        return reportSqlRepository.prescriptionDailyStatusCountReport(request, scopedVendor(request.getVendorId()));
    }

    public DataTableResponse<List<SFTPHistoryDetails>> getSftpHistory(final SFTPHistoryRequest request)
            throws UserInputException {
        if (request == null) {
            throw new UserInputException("Invalid search request");
        }
        // The defaults of 10 and 0 apply only to the inherited validation. The request goes on to
        // the repository unchanged, so its limit and offset may still be null there.
        validateLimitOffset(request.getLimit() == null ? 10 : request.getLimit(),
                request.getOffset() == null ? 0 : request.getOffset());
        return reportSqlRepository.fetchSftpHistory(request);
    }

    public Workbook exportPrescriptionCallAuditRating(final PrescriptionCallAuditRatingReportRequest request)
            throws SystemException {
        // The request goes straight to the repository, which applies its filters; no null check
        // happens here.
        final List<PrescriptionCallRatingDetails> rows = reportSqlRepository.fetchCallAuditWithDynamicFilters(request);
        // A null or empty result still yields a workbook: toWorkbook writes a "Call Audit" sheet
        // holding only the header row.
        return toWorkbook(rows, PrescriptionCallRatingDetails.class, "Call Audit", "Order call rating audit");
    }

    public Workbook exportZeroCallOrders(final ZeroCallOrderRequest request) throws UserInputException, SystemException {
        if (request == null || StringUtils.isBlank(request.getOrderedDate())) {
            throw new UserInputException("orderedDate is required");
        }
        // Only the data list of the repository's table response is exported; its totals and error
        // are dropped.
        final List<ZeroCallOrderSearch> rows = reportSqlRepository.fetchZeroCallOrders(request).getData();
        return toWorkbook(rows, ZeroCallOrderSearch.class, "Zero Call Orders", "Zero call orders");
    }

    /**
     * Per doctor over the window: order counts, logged-in, available and break time (from the
     * status history), time on prescriptions and on calls; idle is available time not spent on
     * prescriptions.
     */
    public DoctorPerformanceResponse getDoctorPerformanceDetails(final DoctorPerformanceReportRequest request)
            throws SystemException {
        // Both bounds are parsed with DATE_FORMAT. They stamp every row's start and end time and
        // bound the activity timings below.
        final long after = DateTimeUtility.milliSecsFromDateString(request.getDateAfter(), DATE_FORMAT);
        final long before = DateTimeUtility.milliSecsFromDateString(request.getDateBefore(), DATE_FORMAT);
        // The rows of the report are this map's entries, keyed by doctor id. A doctor with
        // activity or call time but no entry here gets no row.
        final Map<String, DoctorPerformance> performances = reportSqlRepository.getPrescriptionCountReportByDoctor(request);

        // The activity query covers the same vendor and creation window as the request.
        final DoctorAnalyticsFilter filter = new DoctorAnalyticsFilter();
        filter.setIsAsync(true);
        filter.setVendorId(request.getVendorId());
        filter.setCreationDateAfter(request.getDateAfter());
        filter.setCreationDateBefore(request.getDateBefore());
        // Status timings grouped by doctor id, built from the available-doctor details with the
        // parsed window passed along.
        final Map<String, List<DoctorActivityTiming>> activity = doctorActivityProcessor
                .getDoctorTimings(orderAnalyticsRepository.getAvailableDoctorDetails(filter), after, before);
        // Prescription working time per doctor. Every entry of a doctor's list counts as
        // productive time.
        final Map<String, List<DoctorActivityTiming>> rxTimes = doctorRxTimingProcessor
                .loadDoctorRxWorkingTime(reportSqlRepository.getDoctorPrescriptionAuditByDoctor(request));
        // Total call time in millis per doctor id.
        final Map<String, Long> callTimes = doctorCallTimingProcessor
                .loadDoctorCallTiming(reportSqlRepository.getDoctorCallAuditHistoryByDoctor(request));

        // Each DoctorPerformance is changed in place, and the same map is put in the response.
        for (final Map.Entry<String, DoctorPerformance> entry : performances.entrySet()) {
            final String doctorId = entry.getKey();
            final DoctorPerformance p = entry.getValue();
            p.setDoctorId(doctorId);
            p.setStartTime(after);
            p.setEndTime(before);
            // Every row is stamped with the time of this call, not with a time from the data.
            p.setUpdatedOn(System.currentTimeMillis());
            final List<DoctorActivityTiming> timings = activity.getOrDefault(doctorId, Collections.emptyList());
            // Only entries whose activity is exactly "AVAILABLE" or "BREAK" count. A doctor with
            // no timings gets 0 for both.
            final long available = total(timings, "AVAILABLE");
            final long breaks = total(timings, "BREAK");
            // A null activity makes total sum every entry of the list.
            final long productive = total(rxTimes.getOrDefault(doctorId, Collections.emptyList()), null);
            final long call = callTimes.getOrDefault(doctorId, 0L);
            p.setTotalAvailableTimeMillis(available);
            p.setBreakTimeMillis(breaks);
            // Login time is available plus break time; any other activity is not part of it.
            p.setTotalLoginTimeMillis(available + breaks);
            p.setProductiveTimeMillis(productive);
            p.setCallTimeMillis(call);
            // Idle time is clamped at zero. For example, 3,600,000 ms available and 4,000,000 ms
            // productive gives 0, not -400,000.
            p.setIdleTimeMillis(Math.max(0L, available - productive));
            p.setTotalAvailableTime(duration(available));
            p.setBreakTime(duration(breaks));
            p.setTotalLoginTime(duration(available + breaks));
            p.setProductiveTime(duration(productive));
            p.setCallTime(duration(call));
            p.setIdleTime(duration(p.getIdleTimeMillis()));
            // A null assigned count is read as 0, which perHour turns into a rate of 0.
            final int assigned = p.getAssignedOrders() == null ? 0 : p.getAssignedOrders();
            // Example: 12 assigned orders over 14,400,000 ms (4 hours) of login gives 3.0 orders
            // per hour.
            p.setAssignedOrderByLoginHrs(perHour(assigned, available + breaks));
            p.setAssignedOrderByAvailableHrs(perHour(assigned, available));
        }
        final DoctorPerformanceResponse response = new DoctorPerformanceResponse();
        response.setDateAfter(request.getDateAfter());
        response.setDateBefore(request.getDateBefore());
        response.setPerformances(performances);
        return response;
    }

    /** One doctor's all-time totals, averages and audit score. */
    public DoctorQualityResponse getDoctorAllTimeReport(final DoctorQualityRequests request) throws UserInputException {
        if (request == null || StringUtils.isBlank(request.getDoctorId())) {
            throw new UserInputException("doctorId is required");
        }
        final String doctorId = request.getDoctorId();
        final DoctorQualityResponse response = new DoctorQualityResponse();
        response.setDoctorId(doctorId);
        // The lambda runs only when the doctor exists, so the details stay null otherwise and the
        // check below catches that.
        doctorRepository.findById(doctorId).ifPresent(doctor -> {
            response.setDoctorDetails(doctorMapper.toDoctorDetails(doctor));
            // Any status other than Boolean.TRUE, null included, reads as "Inactive".
            response.setStatus(Boolean.TRUE.equals(doctor.getStatus()) ? "Active" : "Inactive");
            if (doctor.getJoiningDateMillis() != null) {
                response.setFirstWorkingDay(DateTimeUtility.milliSecsToDateString(doctor.getJoiningDateMillis()));
            }
            if (doctor.getLastWorkingDayMillis() != null) {
                response.setLastWorkingDay(DateTimeUtility.milliSecsToDateString(doctor.getLastWorkingDayMillis()));
            }
        });
        if (response.getDoctorDetails() == null) {
            throw new UserInputException("No doctor found with provided DoctorId: " + doctorId);
        }
        // Runs after the lookup because it reads the doctor's vendorId from the details. It gives
        // the same message as a missing doctor, so another vendor's doctor cannot be told apart
        // from one that does not exist.
        checkAuthorizationContextQuietly(response);
        final DoctorPerformanceSummary summary = doctorPerformanceMapper
                .getPerformanceSummaryFromObjects(doctorPerformanceAnalyticsRepository.getDoctorPerformances(doctorId));
        response.setTotalOrdersHandled(summary.getTotalAssigned());
        response.setTotalOrdersApproved(summary.getTotalApproved());
        response.setTotalOrdersRejected(summary.getTotalRejected());
        response.setTotalOrdersCancelled(summary.getTotalCancelled());
        // Days and hours are whole numbers, rounded down by integer division. Example: 108,000,000
        // ms (30 hours) with 60 assigned orders gives 1 day and 30 hours, so 60.0 per day and 2.0
        // per hour. Under an hour of login, both averages stay 0.0.
        final long days = summary.getTotalLoginMs() / DateTimeUtility.MS_IN_ONE_DAY;
        final long hours = summary.getTotalLoginMs() / DateTimeUtility.MS_IN_ONE_HOUR;
        response.setTotalWorkingDays(days);
        response.setAvgOrdersHandledPerDay(days > 0 ? (double) summary.getTotalAssigned() / days : 0.0);
        response.setAvgOrdersHandledPerHour(hours > 0 ? (double) summary.getTotalAssigned() / hours : 0.0);
        // The mapper writes the audit rating fields straight into the response.
        doctorPerformanceMapper.updateCallRatingSummary(
                prescriptionCallRatingRepository.fetchDoctorPrescriptionAuditSummary(doctorId), response);
        return response;
    }

    /**
     * The vendor's doctors with their reconciled all-time statistics, a page at a time (only the
     * caller's own row for a doctor). Bad input is reported in the response's error.
     */
    public DataTableResponse<List<DoctorQualityResponse>> getAllDoctorSummaryReport(final DoctorQualityRequests request) {
        final DataTableResponse<List<DoctorQualityResponse>> response = new DataTableResponse<>();
        // A ROOT caller whose request has no vendorId ends up with a blank vendor and gets the
        // error below.
        final String vendorId = scopedVendor(request.getVendorId());
        if (StringUtils.isBlank(vendorId)) {
            response.setError("vendorId is required");
            return response;
        }
        try {
            // A validation failure becomes the response's error instead of an exception, as with
            // the missing vendor above.
            validateLimitOffset(request.getLimit(), request.getOffset());
        } catch (UserInputException e) {
            response.setError(e.getMessage());
            return response;
        }
        // A blank doctorId is passed as null, so both the page query and the count cover all of
        // the vendor's doctors.
        final String doctorId = StringUtils.isNotBlank(request.getDoctorId()) ? request.getDoctorId() : null;
        final List<DoctorQualityResponse> rows = doctorPerformanceMapper.getDoctorsPerformanceSummaryFromObjects(
                doctorPerformanceAnalyticsRepository.getDoctorSummaries(vendorId, doctorId, request.getLimit(), request.getOffset()));
        // The count uses the same vendor and doctor filter as the page, so the total matches the
        // rows. With no other filter, the filtered total equals the overall total.
        final Long total = doctorPerformanceAnalyticsRepository.getDoctorSummariesCount(vendorId, doctorId);
        response.setData(rows);
        response.setRecordsTotal(total);
        response.setRecordsFiltered(total);
        return response;
    }

    /**
     * Fills a missing bound so that the window spans at most maxDays (ending now when both are
     * missing), and shortens a longer window from its end.
     */
    public void normaliseTranscriptionAuditDateRange(final TranscriptionAuditReportRequest request, final int maxDays)
            throws UserInputException {
        // When both bounds are blank, the end becomes now. The start is then set to now minus
        // maxDays further down.
        if (StringUtils.isBlank(request.getAuditDateAfter()) && StringUtils.isBlank(request.getAuditDateBefore())) {
            request.setAuditDateBefore(DateTimeUtility.formattedStringFromDate(new Date(), DATE_FORMAT));
        }
        // With only a start given, the end becomes start plus maxDays, so the window is exactly
        // maxDays long.
        if (StringUtils.isBlank(request.getAuditDateBefore())) {
            final Date after = DateTimeUtility.dateFromDateString(request.getAuditDateAfter(), DATE_FORMAT);
            request.setAuditDateBefore(DateTimeUtility.formattedStringFromDate(DateTimeUtility.addDaysToDate(after, maxDays), DATE_FORMAT));
        }
        final Date before = DateTimeUtility.dateFromDateString(request.getAuditDateBefore(), DATE_FORMAT);
        // The earliest start allowed for the given end.
        final Date earliest = DateTimeUtility.addDaysToDate(before, -maxDays);
        if (StringUtils.isBlank(request.getAuditDateAfter())) {
            request.setAuditDateAfter(DateTimeUtility.formattedStringFromDate(earliest, DATE_FORMAT));
            return;
        }
        final Date after = DateTimeUtility.dateFromDateString(request.getAuditDateAfter(), DATE_FORMAT);
        // A start after the end is rejected; equal bounds pass.
        if (after.after(before)) {
            throw new UserInputException("End Date can not be less than Start Date");
        }
        // The end is kept and a too-early start is moved forward. Example: with maxDays 7, an end
        // on day 10 and a start on day 1, the start becomes day 3.
        if (after.before(earliest)) {
            request.setAuditDateAfter(DateTimeUtility.formattedStringFromDate(earliest, DATE_FORMAT));
        }
    }

    /** A blank status or "ALL" means every status; others are upper-cased. */
    public void normaliseTranscriptionAuditStatus(final TranscriptionAuditReportRequest request) {
        // Trimming first means " all " maps to null and " pending " becomes "PENDING".
        final String status = StringUtils.trimToNull(request.getStatus());
        request.setStatus(status == null || "ALL".equalsIgnoreCase(status) ? null : status.toUpperCase());
    }

    /**
     * A blank or "ROOT" caller vendor lets the requested value through, which may itself be blank
     * or null. Any other caller vendor wins over the request.
     */
    private String scopedVendor(final String requested) {
        final String vendorId = getVendorId();
        return StringUtils.isBlank(vendorId) || "ROOT".equals(vendorId) ? requested : vendorId;
    }

    /**
     * Precondition: the response's doctor details are set. A blank or ROOT caller passes; any
     * other caller must match the doctor's vendor.
     */
    private void checkAuthorizationContextQuietly(final DoctorQualityResponse response) throws UserInputException {
        final String vendorId = getVendorId();
        if (StringUtils.isNotBlank(vendorId) && !"ROOT".equals(vendorId)
                && !vendorId.equals(response.getDoctorDetails().getVendorId())) {
            throw new UserInputException("No doctor found with provided DoctorId: " + response.getDoctorId());
        }
    }

    /**
     * A null activity matches every entry, and a null totalTime counts as 0. An empty list sums to
     * 0.
     */
    private static long total(final List<DoctorActivityTiming> timings, final String activity) {
        return timings.stream().filter(t -> activity == null || activity.equals(t.getActivity()))
                .mapToLong(t -> t.getTotalTime() == null ? 0L : t.getTotalTime()).sum();
    }

    /**
     * Integer division drops the millisecond remainder, so 1,999 ms is formatted as 1 second.
     */
    private static String duration(final long millis) {
        return DateTimeUtility.getDurationFromSecs(millis / 1000);
    }

    /**
     * Float division keeps fractional hours. When either the count or the hours is not positive,
     * the result is 0 rather than a division by zero.
     */
    private static float perHour(final int count, final long millis) {
        final float hours = (float) millis / DateTimeUtility.MS_IN_ONE_HOUR;
        return count > 0 && hours > 0 ? count / hours : 0F;
    }

    /**
     * Null or empty rows give a new workbook with one sheet named after sheet, holding the headers
     * taken from type's fields. Otherwise the converter builds the whole workbook from the rows.
     * Any exception on either path is wrapped in a SystemException that names the title.
     */
    private static <T> Workbook toWorkbook(final List<T> rows, final Class<T> type, final String sheet,
            final String title) throws SystemException {
        try {
            if (rows == null || rows.isEmpty()) {
                final Workbook workbook = new XSSFWorkbook();
                ObjectToExcelConverter.addHeaderColumnsToSheet(workbook.createSheet(sheet),
                        ObjectToExcelConverter.setupFieldsForClass(type));
                return workbook;
            }
            return ObjectToExcelConverter.writeReportToExcelXlsx(rows, null, null, sheet, title, true, null);
        } catch (Exception e) {
            throw new SystemException("Failed to build the " + title + " export", e);
        }
    }
}

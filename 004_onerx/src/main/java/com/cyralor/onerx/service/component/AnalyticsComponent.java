/*
 * Serves the analytics endpoints, most of which check a filter's limit, offset and sort order
 * through the inherited UserContext helpers and then pass the filter straight to
 * OrderAnalyticsRepository. The one method with real logic, getAvailableDoctorDetails, rebuilds
 * each doctor's on and off sessions from a stream of status events and clips them to the requested
 * time window. exportAsExcel reuses that session list and turns it into an XLSX workbook through
 * ObjectToExcelConverter.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.analytics.DoctorAnalyticsResponse;
import com.cyralor.onerx.model.analytics.DoctorAvailabilityReport;
import com.cyralor.onerx.model.analytics.DoctorSLAResponseEntity;
import com.cyralor.onerx.model.analytics.OrderCallAnalyticsResponse;
import com.cyralor.onerx.model.analytics.OrderCancellationAnalyticsResponse;
import com.cyralor.onerx.model.analytics.OrderSkuRejectedAnalyticsResponse;
import com.cyralor.onerx.model.doctor.DoctorActiveStatusVO;
import com.cyralor.onerx.model.prescription.DoctorAnalyticsFilter;
import com.cyralor.onerx.model.prescription.OrderAnalyticsFilter;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.service.repository.OrderAnalyticsRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.util.ObjectToExcelConverter;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Component;

/**
 * The Class AnalyticsComponent.
 */
@Component(value = AnalyticsComponent.BEAN_NAME)
public class AnalyticsComponent extends UserContext {

  /** The logger. */
  private static final Logger log = LogManager.getLogger(AnalyticsComponent.class);

  /** The Constant BEAN_NAME. */
  public static final String BEAN_NAME = "analyticsComponent";

  @Resource(name = "vendorRepository")
  private VendorRepository vendorRepository;

  @Resource(name = "orderAnalyticsRepository")
  private OrderAnalyticsRepository orderAnalyticsRepository;

  /**
   * Gets the doctor queue SLA tracking.
   *
   * @param analyticsFilter the analytics filter
   * @return the doctor queue tracking
   * @throws UserInputException the user input exception
   */
  public DataTableResponse<List<DoctorSLAResponseEntity>> getDoctorQueueSLA(
          final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
    // The limit, offset and order-by checks run before any query, so an invalid filter fails with
    // UserInputException before reaching the repository; every paged method below repeats this
    // pattern.
    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
    validateOrderBy(analyticsFilter.getOrderBy());
    return orderAnalyticsRepository.getDoctorQueueTracking(analyticsFilter);
  }

  public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderCancellationReport(
      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
    validateOrderBy(analyticsFilter.getOrderBy());
    return orderAnalyticsRepository.getOrderCancellationReport(analyticsFilter);
  }

  /**
   * Unlike the paged reports, this lookup skips the limit and order-by checks and returns the
   * plain list.
   */
  public List<String> getCancellationReasons(OrderAnalyticsFilter analyticsFilter) {
	return orderAnalyticsRepository.getDistinctCancellationReasons(analyticsFilter);
  }

  public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderCancellationReasonReport(
	      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
	    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
	    validateOrderBy(analyticsFilter.getOrderBy());
	    return orderAnalyticsRepository.getOrderCancellationReasonReport(analyticsFilter);
  }

  public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderTimelineCounts(
	      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
	    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
	    validateOrderBy(analyticsFilter.getOrderBy());
	    return orderAnalyticsRepository.getOrderTimelineCounts(analyticsFilter);
  }

  public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderSpeedMatrixCounts(
	      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
	    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
	    validateOrderBy(analyticsFilter.getOrderBy());
	    return orderAnalyticsRepository.getOrderSpeedMatrixCounts(analyticsFilter);
  }

  public DataTableResponse<List<OrderCallAnalyticsResponse>> prepareOrderCallAnalyticsResponse(
	      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
	    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
	    validateOrderBy(analyticsFilter.getOrderBy());
	    return orderAnalyticsRepository.prepareOrderCallAnalyticsResponse(analyticsFilter);
  }

  public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getOrderRejectionDetails(
	      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
	    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
	    validateOrderBy(analyticsFilter.getOrderBy());
	    return orderAnalyticsRepository.getOrderRejectionDetails(analyticsFilter);
   }

  public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getLanguageRejectionDetails(
	      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
	    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
	    validateOrderBy(analyticsFilter.getOrderBy());
	    return orderAnalyticsRepository.getLanguageRejectionDetails(analyticsFilter);
  }

  public DataTableResponse<List<OrderCancellationAnalyticsResponse>> getPatientRejectionDetails(
	      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
	    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
	    validateOrderBy(analyticsFilter.getOrderBy());
	    return orderAnalyticsRepository.getPatientRejectionDetails(analyticsFilter);
  }

  public DataTableResponse<List<OrderSkuRejectedAnalyticsResponse>> getSKURejectionReport(
	      final OrderAnalyticsFilter analyticsFilter) throws UserInputException {
	    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
	    validateOrderBy(analyticsFilter.getOrderBy());
	    return orderAnalyticsRepository.getSKURejectionReport(analyticsFilter);
  }

  public List<DoctorAvailabilityReport>  getAvailableDoctorDetails(DoctorAnalyticsFilter doctorAnalyticsFilter) {


    // The pairing below follows the order the repository returns events in; an off event seen
    // before its matching on event finds no open session and is ignored.
    List<DoctorActiveStatusVO>   data = orderAnalyticsRepository.getAvailableDoctorDetails(doctorAnalyticsFilter);

    // Holds at most one open session per doctor id; repeated on events while a session is open are
    // ignored, so the earliest on time is kept.
    Map<String,DoctorAvailabilityReport> ongoingSessions = new HashMap<>();
    List<DoctorAvailabilityReport> finalReportData = new ArrayList<>();

    // Both window bounds are parsed with the same pattern, so the filter's dates must be in
    // dd-MMM-yyyy, HH:mm form.
    long startCheckTime = DateTimeUtility.milliSecsFromDateString(doctorAnalyticsFilter.getCreationDateAfter(), "dd-MMM-yyyy, HH:mm");
    long endCheckTime = DateTimeUtility.milliSecsFromDateString(doctorAnalyticsFilter.getCreationDateBefore(), "dd-MMM-yyyy, HH:mm");

    for (DoctorActiveStatusVO status : data) {
      String doctorId = status.getDoctorId();
      long eventTime = status.getTimeMillis();

      // ON EVENT: Start tracking the session (ONLY if not already tracking)
      if ("A".equals(status.getAction()) && !ongoingSessions.containsKey(doctorId)) {
        DoctorAvailabilityReport report = new DoctorAvailabilityReport();
        report.setDoctorId(doctorId);
        report.setDoctorName(OneRxUtil.getDrFullName(status.getFirstName(), status.getLastName()));
        report.setOnTimeMillis(eventTime);
        report.setOnTime(formatMillis(eventTime));

        ongoingSessions.put(doctorId, report);
      }

      // OFF EVENT: Close the session
      if ("NA".equals(status.getAction()) || "DELETE".equals(status.getStatusAction())) {
        DoctorAvailabilityReport report = ongoingSessions.get(doctorId);

        // Add it to the final list only if it belongs to the valid requested time window (ignore old ghost sessions before the start time)
        if (report != null && eventTime > startCheckTime) {

          // Start-boundary cut: if they were already On before the date range started, cap their start time to the window start
          if (report.getOnTimeMillis() < startCheckTime) {
            // Example: with a window starting at 10:00, an on event at 09:00 and an off event at
            // 11:00 is reported as 10:00 to 11:00.
            report.setOnTimeMillis(startCheckTime);
            report.setOnTime(formatMillis(startCheckTime));
          }

          // The off time is not checked against the window end, so an off event after the end is
          // reported as it stands.
          report.setOffTimeMillis(eventTime);
          report.setOffTime(formatMillis(eventTime));

          finalReportData.add(report);
        }

        // ALWAYS remove them from the ongoingSessions map so that the stale ghost ON doesn't bleed into the next window context!
        if (report != null) {
          // Removing the entry lets a later on event for the same doctor start a fresh session,
          // allowing one doctor to have several rows.
          ongoingSessions.remove(doctorId);
        }
      }
    }

    // If a doctor is STILL ON at the end of the requested period,
    // their OFF time is considered as the end of this search period.
    for (DoctorAvailabilityReport report : ongoingSessions.values()) {
      // Sessions never closed are reported as running until the window end; for example, on at
      // 17:00 in a 10:00 to 18:00 window gives 17:00 to 18:00.
      if (report.getOnTimeMillis() < startCheckTime) {
        report.setOnTimeMillis(startCheckTime);
        report.setOnTime(formatMillis(startCheckTime));
      }
      report.setOffTimeMillis(endCheckTime);
      report.setOffTime(formatMillis(endCheckTime));
      finalReportData.add(report);
    }

    // Closed sessions come first in event order, then open sessions in HashMap iteration order,
    // which is unspecified.
    return finalReportData;
  }

  private String formatMillis(long millis) {
    return DateTimeUtility.milliSecsToDateStringFormat(millis, "yyyy-MM-dd HH:mm:ss");
  }

  /**
   * Unlike getAvailableDoctorDetails, this path applies the limit, offset and sort checks and
   * returns a paged repository result.
   */
  public DataTableResponse<List<DoctorAnalyticsResponse>> getCurrentlyAvailableDoctorDetails(DoctorAnalyticsFilter analyticsFilter) throws UserInputException {
    validateLimitOffset(analyticsFilter.getLimit(), analyticsFilter.getOffset());
    validateOrderBy(analyticsFilter.getOrderBy());
    return orderAnalyticsRepository.getCurrentlyAvailableDoctorDetails(analyticsFilter);
  }

  public Workbook exportAsExcel(DoctorAnalyticsFilter doctorAnalyticsFilter) throws UserInputException, SystemException {
    // The list comes from a fresh ArrayList in getAvailableDoctorDetails, so it can be added to
    // below.
    List<DoctorAvailabilityReport> masterList = getAvailableDoctorDetails(doctorAnalyticsFilter);
    String sheetName = "Leads";
    // The title is chosen before the placeholder row is added, so an empty result still gets the
    // empty-state title.
    String title = masterList.isEmpty() ? "No Prescription found." : "Prescription Status & Assignment";
    // An empty sheet still gets one blank row so the header is written
    if (masterList.isEmpty()) {
      masterList.add(new DoctorAvailabilityReport());
    }
    try {
      // Any failure in building the workbook is logged with its stack trace and rethrown as a
      // SystemException with a fixed message.
      return ObjectToExcelConverter.writeReportToExcelXlsx(masterList, null, null, sheetName, title, false, null);
    } catch (Exception e) {
      log.error("Error while generating excel for order export.", e);
      throw new SystemException("Error while generating excel for Doctor Availability export.");
    }
  }

}

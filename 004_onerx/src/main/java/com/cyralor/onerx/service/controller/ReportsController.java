/*
 * Serves the report pages: doctor performance, performance analytics, doctor summary, call-audit
 * export, zero-call orders, SFTP reports, call-audit gaps and the call-audit dashboard. Each
 * handler first returns the bare 403 view when the 'authorized' request attribute is false, then
 * names its view and hides the left menu. The two vendor-restricted pages also compare the user's
 * vendor id against fixed ids. The call-audit export and gaps pages give ROOT users a vendor
 * dropdown from VendorComponent. The analytics page fills in default dates, and the gaps page
 * passes the configured poll interval to its view.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.VendorComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ReportsController extends ParentController {

  private static final Logger log = LogManager.getLogger(ReportsController.class);
  @Resource(name = "vendorComponent")
  private VendorComponent vendorComponent;

  /**
   * Poll interval in milliseconds, taken from the reporting.ui.poll.millis property. When the
   * property is not set, Spring injects the default 5000, that is five seconds.
   */
  @Value("${reporting.ui.poll.millis:5000}")
  private long reportingUiPollMillis;

  @RequestMapping(value = "/app/reports/doctors/performance", method = RequestMethod.GET)
  public ModelAndView loadAnalyticsPage(final @RequestAttribute("authorized") boolean authorized) {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    try {
      mav.setViewName("doctor/performance");
      mav.addObject(SHOW_LEFT_MENU, false);
    } catch (Exception rfe) {
      log.error(
          "Error while loading Doctor Analytics Page. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }
  /**
   * Renders the analytics page with an optional doctor filter and a date range, filling in
   * whichever date is missing.
   */
  @RequestMapping(value = "/app/reports/doctors/performance-analytics", method = RequestMethod.GET)
  public ModelAndView loadPerformanceAnalyticsPage(final @RequestAttribute("authorized") boolean authorized,
      @RequestParam(value ="doctorId", required = false) String doctorId,
                                                   @RequestParam(value ="fromDate", required = false) String fromDate,
                                                   @RequestParam(value ="toDate", required = false) String toDate) {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }

    try {
      mav.setViewName("doctor/performance-analytics");
      mav.addObject(SHOW_LEFT_MENU, false);
      // doctorId is passed through as given and may be null.
      mav.addObject("doctorId", doctorId);
      // A blank or missing fromDate is replaced by DateTimeUtility.addDaysToDate(now, -1),
      // formatted with the pattern dd-MMM-yyyy. A supplied fromDate is passed on unchanged and is
      // not checked against that pattern.
      if(StringUtils.isBlank(fromDate)) {
        fromDate = DateTimeUtility.formattedStringFromDate(
            DateTimeUtility.addDaysToDate(new Date(), -1), "dd-MMM-yyyy");
      }
      // Added after defaulting, so the view sees the resolved date rather than the blank input.
      mav.addObject("fromDate", fromDate);
      if(StringUtils.isBlank(toDate)) {
        // toDate defaults to the current date in the same dd-MMM-yyyy pattern. The two defaults
        // come from separate new Date() calls.
        toDate = DateTimeUtility.formattedStringFromDate(new Date(), "dd-MMM-yyyy");
      }
      mav.addObject("toDate", toDate);
    } catch (Exception rfe) {
      log.error(
          "Error while loading Doctor Performance Reports Details. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

  @RequestMapping(value = "/app/reports/doctors/{doctorId}/summary", method = RequestMethod.GET)
  public ModelAndView loadDoctorSummaryPage(final @RequestAttribute("authorized") boolean authorized, final @PathVariable("doctorId") String doctorId) {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }

    try {
      mav.setViewName("doctor/doctor-summary");
      mav.addObject(SHOW_LEFT_MENU, false);
      // doctorId comes from the URL path and is only passed to the view. No lookup or vendor check
      // is made for it here.
      mav.addObject("doctorId", doctorId);

    } catch (Exception rfe) {
      log.error(
          "Error while loading Doctor Summary Reports Details. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

  @RequestMapping(value = "/app/reports/orders/call-audit", method = RequestMethod.GET)
  public ModelAndView loadPrescriptionCallAuditReports(
      final @RequestAttribute("authorized") boolean authorized) {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    try {
      // Only ROOT users get the dropdown, built as name/id AutoSuggest pairs from every vendor.
      // Other vendors get the export page without it.
      if (StringUtils.equals(this.getVendorId(), "ROOT")) {
        List<VendorDetails> vendors = vendorComponent.getAllVendors();
        List<AutoSuggest> vendorDropdown = new ArrayList<>();
        for (VendorDetails v : vendors) {
          vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
        }
        mav.addObject("vendors", vendorDropdown);
      }
      mav.setViewName("orders/call-audit-export");
      mav.addObject(SHOW_LEFT_MENU, false);
    } catch (Exception rfe) {
      log.error(
          "Error while loading Prescription Audit Reports Details. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

  @RequestMapping(value = "/app/reports/orders/zero-call", method = RequestMethod.GET)
  public ModelAndView loadZeroCallOrder(final @RequestAttribute("authorized") boolean authorized) {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    try {
      // Unlike the call-audit export, this page adds no vendor dropdown, even for ROOT users.
      mav.setViewName("orders/zero-call-order-export");
      mav.addObject(SHOW_LEFT_MENU, false);
    } catch (Exception rfe) {
      log.error(
          "Error while loading Zero Call Order Reports Details. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

  @RequestMapping(value = "/app/reports/sftp", method = RequestMethod.GET)
  public ModelAndView loadSFTPReports(final @RequestAttribute("authorized") boolean authorized) {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    // Only the ROOT and amazon vendors may view this page
    if (!"ROOT".equals(getVendorId())
        && !"amazon".equals(getVendorId())) {
      // The vendor-check failure shows the 403 view plus an explanatory ERROR_MESSAGE, unlike the
      // bare 403 returned for an unauthorized request. A null vendor id fails both comparisons, so
      // it also lands here.
      mav.setViewName("403");
      mav.addObject(
          ERROR_MESSAGE, "You are not Authorized to view this Page. Please Go back");
    } else {
      try {
        mav.setViewName("reports/sftp-report");
        mav.addObject(SHOW_LEFT_MENU, false);
      } catch (Exception rfe) {
        log.error(
            "Error while loading SFTP Reports Details. message={}", rfe.getMessage(), rfe);
        mav.setViewName(ERROR_PAGE_500);
        mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      }
    }
    return mav;
  }

  @RequestMapping(value = "/app/reports/call-audit-gaps", method = RequestMethod.GET)
  public ModelAndView loadCallAuditGapsReport(
      final @RequestAttribute("authorized") boolean authorized) {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    try {
      // The dropdown is built straight from getAllVendors for ROOT users only. Any failure there
      // falls into the catch and shows the 500 view.
      if (StringUtils.equals(this.getVendorId(), "ROOT")) {
        List<AutoSuggest> vendorDropdown = new ArrayList<>();
        for (VendorDetails v : vendorComponent.getAllVendors()) {
          vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
        }
        mav.addObject("vendors", vendorDropdown);
      }
      mav.setViewName("reports/call-audit-gaps");
      mav.addObject(SHOW_LEFT_MENU, false);
      // Expose the configured poll interval to the page
      mav.addObject("reportPollMillis", reportingUiPollMillis);
    } catch (Exception rfe) {
      log.error(
          "Error while loading Call Audit Gaps Report page. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

  @RequestMapping(value = "/app/reports/call-audit-dashboard", method = RequestMethod.GET)
  public ModelAndView loadCallAuditDashboard(
      final @RequestAttribute("authorized") boolean authorized) {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    // Only the ROOT vendor may view this page
    if (!"ROOT".equals(getVendorId())) {
      // Non-ROOT users get the 403 view with the same message as the SFTP page. This handler has
      // no try/catch around its plain model updates.
      mav.setViewName("403");
      mav.addObject(
          ERROR_MESSAGE, "You are not Authorized to view this Page. Please Go back");
    } else {
      mav.setViewName("reports/call-audit-dashboard");
      mav.addObject(SHOW_LEFT_MENU, false);
    }
    return mav;
  }
}

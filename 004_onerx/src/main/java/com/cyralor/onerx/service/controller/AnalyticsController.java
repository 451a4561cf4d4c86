/*
 * Renders the analytics screens: two full pages, view-analytics and doctor-analytics, and ten
 * partial views named as "template :: fragment". Each of the twelve handlers reads the boolean
 * "authorized" request attribute first and returns the 403 view when it is false. Otherwise it
 * sets the view name and turns showLeftMenu off. Every handler wraps its work in the same
 * try/catch, which logs the failure and renders the 500 view with the exception message. Only the
 * orders page does real work inside that try: for the "ROOT" vendor it loads every vendor to fill
 * a dropdown.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.VendorComponent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class AnalyticsController extends ParentController {
  /**
   * Used only in the catch blocks. The exception message fills the {} placeholder, and the
   * exception itself is passed as the extra last argument, so Log4j also prints its stack trace.
   */
  private static final Logger log = LogManager.getLogger(AnalyticsController.class);

  /**
   * Log template shared by seven handlers, from the orders page through the order-call fragment.
   */
  private static final String ERROR_WHILE_LOADING_DOCTOR_QUEUE_ANALYTICS_DETAILS_MESSAGE =
      "Error while loading Doctor Queue Analytics Details. message={}";
  /**
   * Log template used by four handlers: order-hold, rejected-sku, available-doctors and
   * doctors-summary.
   */
  private static final String ERROR_WHILE_LOADING_ORDER_HOLD_REASONS_ANALYTICS_DETAILS_MESSAGE =
      "Error while loading Order Hold Reasons Analytics Details. message={}";
  /**
   * Model key that carries the caught exception's message to the 500 view.
   */
  private static final String ERROR_MESSAGE = "errorMessage";
  /**
   * The 500 view is rendered from the catch blocks and is the only error view that carries a model
   * attribute.
   */
  private static final String ERROR_PAGE_500 = "500";
  /**
   * The 403 view is returned with an empty model whenever authorized is false.
   */
  private static final String ERROR_PAGE_403 = "403";
  private static final String AUTHORIZED = "authorized";
  /**
   * Model flag that every handler sets to false on success; the 403 and 500 paths leave it unset.
   */
  private static final String SHOW_LEFT_MENU = "showLeftMenu";

  @Resource(name = "vendorComponent")
  private VendorComponent vendorComponent;

  /**
   * Full orders analytics page. Authorization is checked before the try, so an unauthorised caller
   * never triggers the vendor lookup.
   */
  @RequestMapping(value = "/app/analytics/orders", method = RequestMethod.GET)
  public ModelAndView loadAnalyticsPage(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    // Returning here leaves the 403 view with no model attributes at all.
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      // Only the vendor id "ROOT" gets the vendors dropdown. With three vendors the list holds
      // three AutoSuggest entries, in the order getAllVendors returns them.
      if (StringUtils.equals(getVendorId(), "ROOT")) {
        List<VendorDetails> vendors = vendorComponent.getAllVendors();
        List<AutoSuggest> vendorDropdown = new ArrayList<>();
        for (VendorDetails v : vendors) {
          vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
        }
        mav.addObject("vendors", vendorDropdown);
      }
      mav.setViewName("analytics/view-analytics");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_DOCTOR_QUEUE_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Full doctor analytics page. Unlike the orders page, it adds no vendor list, so its model holds
   * only showLeftMenu.
   */
  @RequestMapping(value = "/app/analytics/doctors", method = RequestMethod.GET)
  public ModelAndView loadDoctorAnalyticsPage(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/doctor-analytics");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_DOCTOR_QUEUE_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Returns only the doctor-sla fragment. The "template :: fragment" view name selects one named
   * fragment inside the template rather than a whole page.
   */
  @RequestMapping(value = "/app/analytics/doctor-queue", method = RequestMethod.GET)
  public ModelAndView loadDoctorQueueAnalyticsPage(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      // The text before "::" is the template path and the text after it is the fragment name; both
      // must match the template for the fragment to render.
      mav.setViewName("analytics/fragments/order/doctor-sla :: doctor-sla");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_DOCTOR_QUEUE_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Order cancelation fragment. It uses the same gate and catch as the other fragment handlers and
   * logs with the doctor-queue template.
   */
  @RequestMapping(value = "/app/analytics/order-cancel", method = RequestMethod.GET)
  public ModelAndView loadOrderCancelationAnalytics(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/order/order-cancelation :: order-cancelation");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_DOCTOR_QUEUE_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Order timing fragment, loaded from the same order folder as the cancelation and speed-matrix
   * fragments.
   */
  @RequestMapping(value = "/app/analytics/order-timing", method = RequestMethod.GET)
  public ModelAndView loadOrderTimingAnalytics(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/order/order-timing :: order-timing");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_DOCTOR_QUEUE_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Order speed matrix fragment. Its catch also uses the doctor-queue log template.
   */
  @RequestMapping(value = "/app/analytics/order-speed-matrix", method = RequestMethod.GET)
  public ModelAndView loadOrderSpeedMatrixAnalytics(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/order/order-speed-matrix :: order-speed-matrix");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_DOCTOR_QUEUE_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Order call analytics fragment, the last handler that logs with the doctor-queue template.
   */
  @RequestMapping(value = "/app/analytics/order-call-analytics", method = RequestMethod.GET)
  public ModelAndView loadOrderCallAnalytics(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/order/order-call-analytics :: order-call-analytics");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_DOCTOR_QUEUE_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Order hold reasons fragment, the first of four handlers that log with the order-hold template.
   */
  @RequestMapping(value = "/app/analytics/order-hold", method = RequestMethod.GET)
  public ModelAndView loadOrderHoldAnalytics(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/order/order-hold-reasons :: order-hold-reasons");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_ORDER_HOLD_REASONS_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Rejected SKU fragment, kept in the order folder with the other order fragments even though its
   * template is named sku-rejected.
   */
  @RequestMapping(value = "/app/analytics/rejected-sku", method = RequestMethod.GET)
  public ModelAndView loadRejectedSkusAnalytics(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/order/sku-rejected :: sku-rejected");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_ORDER_HOLD_REASONS_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Doctor availability fragment, the first handler whose template lives in the
   * analytics/fragments/doctor folder instead of the order folder.
   */
  @RequestMapping(value = "/app/analytics/available-doctors", method = RequestMethod.GET)
  public ModelAndView loadDoctorAvailability(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/doctor/doctor-availability :: doctor-availability");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_ORDER_HOLD_REASONS_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Doctors summary fragment from the doctor folder, also logged with the order-hold template on
   * failure.
   */
  @RequestMapping(value = "/app/analytics/doctors-summary", method = RequestMethod.GET)
  public ModelAndView loadDoctorSummary(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/doctor/doctors-summary :: doctors-summary");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error(ERROR_WHILE_LOADING_ORDER_HOLD_REASONS_ANALYTICS_DETAILS_MESSAGE, rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

  /**
   * Current doctor availability fragment, the only handler that writes its log message inline
   * instead of using a constant.
   */
  @RequestMapping(value = "/app/analytics/available-doctors-current", method = RequestMethod.GET)
  public ModelAndView loadCurrentDoctorAvailability(@RequestAttribute(AUTHORIZED) final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {

    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName(ERROR_PAGE_403);
      return mav;
    }

    try {
      mav.setViewName("analytics/fragments/doctor/current-doctor-availability :: current-doctor-availability");
      mav.addObject(SHOW_LEFT_MENU, false);
      return mav;
    } catch (Exception rfe) {
      log.error("Error while loading Current Available Doctor Details. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
      return mav;
    }
  }

}

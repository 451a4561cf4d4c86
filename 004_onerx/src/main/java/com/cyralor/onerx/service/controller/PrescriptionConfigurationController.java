/*
 * Renders the prescription configuration page for the current doctor within their vendor. It loads
 * the vendor record and the doctor's details, and exposes the doctor's prescription config
 * separately as 'config'. Failures are sorted by exception type into the 404, 400, 403 or 500
 * view, each carrying the exception message.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.VendorComponent;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class PrescriptionConfigurationController extends ParentController {

  private static final Logger log = LogManager.getLogger(PrescriptionConfigurationController.class);
  @Resource(name = "doctorComponent")
  private DoctorComponent doctorComponent;
  @Resource(name = "vendorComponent")
  private VendorComponent vendorComponent;

  @RequestMapping(value = "/app/doctors/prescription-configuration", method = RequestMethod.GET)
  public ModelAndView loadPrescriptionConfiguration(
      @RequestAttribute("authorized") boolean authorized)
      throws UserInputException, ForbiddenAccessException {
    ModelAndView mav = new ModelAndView();
    // A false 'authorized' attribute returns the bare 403 view, without the error message that the
    // forbidden-access branch adds.
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    try {
      VendorDetails vendor = vendorComponent.getVendorDetails(getVendorId());
      mav.addObject("vendor", vendor);
      mav.addObject("doctorId", getDoctorId());
      // The doctor lookup uses the current doctor and vendor ids. If it returns null, the
      // getPrescriptionConfig call below throws, and the generic branch shows the 500 view.
      DoctorDetails doctorDetails = doctorComponent.getDoctorDetails(getDoctorId(), getVendorId());
      mav.addObject("doctor", doctorDetails);
      mav.addObject("config", doctorDetails.getPrescriptionConfig());
      mav.setViewName("prescription-configuration");
      mav.addObject(SHOW_LEFT_MENU, false);
    } catch (ResourceNotFoundException rfe) {
      log.error("Error while loading Prescription config. message={}", rfe.getMessage(), rfe);
      mav.setViewName("404");
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    } catch (UserInputException rfe) {
      log.error("Error while loading Prescription config. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_400);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    } catch (ForbiddenAccessException rfe) {
      log.error("Error while loading Prescription config. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_403);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    } catch (Exception rfe) {
      log.error("Error while loading Prescription config. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }
}

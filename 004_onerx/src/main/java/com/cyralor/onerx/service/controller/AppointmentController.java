/*
 * Renders the appointments screen for the caller's vendor. After the authorized check, it loads
 * the vendor details and maps a not-found or forbidden lookup to the 404 or 403 view. It then
 * copies the vendor, the doctor id, and the request's familyId, appointmentId and patientId into
 * the model. The spa flag chooses between the appointment fragment and the full view-appointment
 * page.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.VendorComponent;

import javax.annotation.Resource;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class AppointmentController extends ParentController {

  @Resource(name = "vendorComponent")
  private VendorComponent vendorComponent;

  @RequestMapping(value = "/app/appointments", method = RequestMethod.GET)
  public ModelAndView loadAppointments(@RequestAttribute("authorized") final boolean authorized,
      @QueryParam("familyId") final String familyId,
      @RequestParam(name = "appointmentId", required = false) final String vendorAppointmentId,
      @QueryParam("patientId") final String patientId,
      @RequestParam(name = "spa", defaultValue = "false") final boolean spa)
      throws UserInputException {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }

    VendorDetails vendor = null;
    // A ResourceNotFoundException yields the 404 view and a ForbiddenAccessException the 403 view,
    // both with an empty model. Any other exception from the lookup is not caught here.
    try {
      vendor = vendorComponent.getVendorDetails(getVendorId());
    } catch (ResourceNotFoundException re) {
      mav.setViewName("404");
      return mav;
    } catch (ForbiddenAccessException faco) {
      mav.setViewName("403");
      return mav;
    }
    mav.addObject("vendor", vendor);
    mav.addObject("doctorId", getDoctorId());
    mav.addObject("familyId", familyId);
    // The appointmentId request parameter is optional, so this attribute is null when the request
    // omits it.
    mav.addObject("appointmentId", vendorAppointmentId);
    mav.addObject("patientId", patientId);
    mav.addObject("showLeftMenu", false);
    // spa defaults to false, so a plain request gets the full page and only spa=true returns the
    // appointment fragment.
    if (BooleanUtils.isTrue(spa)) {
      mav.setViewName("fragments/common/appointment-fragment");
    } else {
      mav.setViewName("view-appointment");
    }
    return mav;
  }
}

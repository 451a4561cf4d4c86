/*
 * Serves the patient list page and the single-patient page, and both fill their model through
 * loadCommonDetails. The list page passes no patient or appointment id, so it gets only the vendor
 * record, the current doctor id and role, and the condition and allergy option lists. The
 * single-patient page also loads the patient, the current doctor and preventive-care items. When
 * an appointment id is supplied, it also loads that appointment and its family appointments.
 * Checked exceptions from the components are rethrown unchecked, and each handler's catch turns
 * them into the 500 view.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentDetail;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.patient.PatientDetails;
import com.cyralor.onerx.model.patient.group.FamilyPatientDetails;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.model.vendor.VendorPreventiveCareDetails;
import com.cyralor.onerx.service.component.AppointmentComponent;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.OnetimeComponent;
import com.cyralor.onerx.service.component.PatientComponent;
import com.cyralor.onerx.service.component.VendorComponent;
import com.cyralor.onerx.service.constant.OnetimeEnum;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class PatientController extends ParentController {

  private static final Logger log = LogManager.getLogger(PatientController.class);
  @Resource(name = "patientComponent")
  private PatientComponent patientComponent;
  @Resource(name = "doctorComponent")
  private DoctorComponent doctorComponent;
  @Resource(name = "vendorComponent")
  private VendorComponent vendorComponent;
  @Resource(name = "onetimeComponent")
  private OnetimeComponent onetimeComponent;
  @Resource(name = "appointmentComponent")
  private AppointmentComponent appointmentComponent;

  @RequestMapping(value = "/app/patients", method = RequestMethod.GET)
  public ModelAndView loadPatient(
      @RequestAttribute("authorized") final boolean authorized,
      @RequestParam(name = "spa", defaultValue = "false") final boolean spa) throws UserInputException {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    try {
      loadCommonDetails(mav, null, null, this.getVendorId());
      // spa=true returns the patient-fragment view instead of the full view-patient page. Omitting
      // the parameter means false.
      if (BooleanUtils.isTrue(spa)) {
        mav.setViewName("fragments/common/patient-fragment");
      } else {
        mav.setViewName("view-patient");
      }
    } catch (Exception rfe) {
      log.error("Error while loading Prescription config. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

  @RequestMapping(value = "/app/patients/{patientId}", method = RequestMethod.GET)
  public ModelAndView getPatient(
      @RequestAttribute("authorized") final boolean authorized,
      @PathVariable final String patientId,
      @RequestParam(value = "myRxAppointmentId", required = false) final String appointmentId)
      throws UserInputException {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    try {
      loadCommonDetails(mav, patientId, appointmentId, this.getVendorId());
      mav.setViewName("add-patient");
    } catch (Exception rfe) {
      log.error("Error while loading Prescription config. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

  /**
   * Adds the model entries that both patient pages share. patientId and appointmentId are
   * optional, and each block runs only when its id is non-blank. The vendor, doctor id, role and
   * history lists are always added. The vendorId argument serves the patient, doctor and family
   * lookups, but the preventive-care and vendor lookups read getVendorId() again.
   */
  private void loadCommonDetails(
      ModelAndView mav, String patientId, String appointmentId, String vendorId) {
    try {
      if (StringUtils.isNotBlank(patientId)) {
        PatientDetails patientDetails = patientComponent.getPatientDetails(patientId, vendorId);
        DoctorDetails doctorDetails = doctorComponent.getDoctorDetails(this.getDoctorId(), vendorId);
        // A non-blank group id adds the family details and the group id, and hides the left menu.
        // For a patient without a group, none of these three entries is set.
        if (StringUtils.isNotBlank(patientDetails.getGroupId())) {
          FamilyPatientDetails familyDetails =
              patientComponent.getFamilyPatientDetails(patientDetails.getGroupId(), vendorId);
          mav.addObject("familyDetails", familyDetails);
          mav.addObject("familyId", patientDetails.getGroupId());
          mav.addObject(SHOW_LEFT_MENU, false);
        }
        mav.addObject("patientDetail", patientDetails);
        mav.addObject("doctorDetails", doctorDetails);
        List<VendorPreventiveCareDetails> preventiveCareDetails =
            vendorComponent.getVendorPreventiveMeasuresForPatients(
                patientId, this.getVendorId());
        mav.addObject("preventiveCareDetails", preventiveCareDetails);
      }
      if (StringUtils.isNotBlank(appointmentId)) {
        // Both appointment lookups are scoped by the current doctor id, not by the vendor id.
        MemberAppointmentDetail appointmentDetail =
            appointmentComponent.getAppointmentDetails(appointmentId, this.getDoctorId());
        List<MemberAppointmentDetail> appointments =
            appointmentComponent.getFamilyAppointmentsFromSingleAppointment(
                appointmentId, this.getDoctorId());
        // Keys the family appointments by patient id so the page can find each member's
        // appointment. Collectors.toMap throws IllegalStateException if two appointments share a
        // patient id, and that exception reaches the caller's catch.
        Map<String, MemberAppointmentDetail> appointmentMap =
            appointments.stream()
                .collect(Collectors.toMap(MemberAppointmentDetail::getPatientId, app -> app));
        mav.addObject("appointments", appointmentMap);
        mav.addObject("appointmentDetail", appointmentDetail);
      }
      VendorDetails vendor = vendorComponent.getVendorDetails(this.getVendorId());
      List<OneTime> medicalHistories = onetimeComponent.getOnetimes(OnetimeEnum.CONDITIONS.getName());
      List<OneTime> allergiesHistory = onetimeComponent.getOnetimes(OnetimeEnum.ALLERGIES.getName());
      mav.addObject("vendor", vendor);
      mav.addObject("doctorId", this.getDoctorId());
      mav.addObject("roleName", this.getRole());
      mav.addObject("medicalHistories", medicalHistories);
      mav.addObject("allergiesHistory", allergiesHistory);
    } catch (UserInputException | SystemException | ForbiddenAccessException e) {
      throw new RuntimeException(e);
    }
  }
}

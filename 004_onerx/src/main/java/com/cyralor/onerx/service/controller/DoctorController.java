/*
 * Serves the doctor schedule-configuration page, either as a standalone template or as a named
 * fragment, filled with the current doctor's details. The authorized request attribute is checked
 * first, and any failure while loading becomes a 500 view instead of propagating.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.VendorComponent;

import javax.annotation.Resource;

import org.apache.commons.lang.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DoctorController extends ParentController {

	private static final Logger log = LogManager.getLogger(DoctorController.class);

	@Value("${onerx.app.basepath}")
	private String appBasePath; 

	@Resource(name = "vendorComponent")
	private VendorComponent vendorComponent;
	
	@Resource(name = "doctorComponent")
	private DoctorComponent doctorComponent;

	
	@GetMapping("/app/schedules")
	public ModelAndView loadScheduleDetails(@RequestAttribute("authorized") final boolean authorized,
			@RequestParam(name = "spa", defaultValue = "false") final Boolean spa)
					throws UserInputException, SystemException, ForbiddenAccessException {

		ModelAndView mav = new ModelAndView();

		if (!authorized) {
			mav.setViewName("403");
			mav.addObject("errorMessage", "Invalid Session token or Access Forbidden");
			return mav;
		}

		try {

			// Here spa=true picks the standalone template and false picks the fragment selector.
			if(BooleanUtils.isTrue(spa)) {
				mav.setViewName("doctor/schedule-config-spa");
			}else {
				mav.setViewName("fragments/doctor/schedule-config :: schedule-config-fragment");
			}
			// Looks the doctor up by getDoctorId, not getUserId, scoped to the current vendor.
			DoctorDetails doctorDetails=doctorComponent.getDoctorDetails(this.getDoctorId(), this.getVendorId());
			mav.addObject("doctor", doctorDetails);	
			mav.addObject("isProTemplate",true);
			mav.addObject("showLeftMenu",true);			
			return mav;
		} catch (Exception rfe) {
		
			log.error("Error while loading Schedule config. message={}", rfe.getMessage(), rfe);
			mav.setViewName("500");
			mav.addObject("errorMessage", rfe.getMessage());
			return mav;
		}
	}
	
}

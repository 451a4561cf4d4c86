/*
 * Builds the main dashboard for the signed-in user from the role, vendor id and user id supplied
 * by ParentController. Some role codes are redirected to other pages before any view is prepared.
 * Every other role gets either the full or the fragment dashboard. That view is filled with the
 * cached vendor, a dropdown of every vendor when the vendor id is ROOT, doctor data for role "3",
 * and password-age values. The password check runs last, so it can replace whichever view was
 * chosen earlier with the change-password page.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.UserComponent;
import com.cyralor.onerx.service.component.VendorComponent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DashboardController extends ParentController{

	private static final Logger log = LogManager.getLogger(DashboardController.class);
	
	@Resource(name = "1rxCacheManager")
	private OnerxCacheManager onerxCacheManager;


	@Resource(name = "vendorComponent")
	private VendorComponent vendorComponent;

	@Resource(name = "userComponent")
	private UserComponent userComponent;
	
	@Resource(name = "doctorComponent")
	private DoctorComponent doctorComponent;

	/**
	 * Number of days a password may age before the dashboard is swapped for the change-password
	 * view; 180 when the property is unset.
	 */
	@Value("${onerx.auth.lastpasswordchange.threshold.days:180}")
	private long lastPasswordChangeThresholdDays;
	
	@Value("${onerx.app.basepath}")
	private String appBasePath; 
	
	@GetMapping("/app/dashboard")
	public ModelAndView auth(final Model model,
			@RequestParam(name = "spa", defaultValue = "false") final boolean spa) {
		
		// roles with their own landing pages are redirected there
		if("7".equals(this.getRole()) || "9".equals(this.getRole())) {
			// These redirects return before any component is called, so these roles never trigger
			// the vendor, doctor or password lookups below.
			return new ModelAndView("redirect:"+appBasePath+"/chemists/dashboard");
		}

		if("10".equals(this.getRole())) {
			return new ModelAndView("redirect:"+appBasePath+"/chemists");
		}

		if("11".equals(this.getRole())) {
			return new ModelAndView("redirect:"+appBasePath+"/cart-requests");
		}
		
		if("8".equals(this.getRole())) {
			return new ModelAndView("redirect:"+appBasePath+"/compliance/dashboard");
		}

		ModelAndView mav = new ModelAndView();

		// A true spa flag selects the fragment template instead of the full dashboard template.
		if(BooleanUtils.isTrue(spa)) {
			mav.setViewName("fragments/common/dashboard-fragment");
		}
		else {
			mav.setViewName("dashboard");
		}
		
		// A missing or forbidden vendor is only logged, and the page still renders without the
		// "vendor" attribute.
		try {
			mav.addObject("vendor", onerxCacheManager.getVendor(getVendorId()));
		} catch (ResourceNotFoundException | ForbiddenAccessException e) {
			log.error("Error while loading vendor details", e);
		}

		// Only the ROOT vendor id gets this dropdown. It lists vendors in the order getAllVendors
		// returns them and does not mark inactive vendors.
		if (StringUtils.equals(getVendorId(), "ROOT")) {
			List<VendorDetails> vendors = vendorComponent.getAllVendors();
			List<AutoSuggest> vendorDropdown = new ArrayList<AutoSuggest>();

			for (VendorDetails v : vendors)
				vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));

			mav.addObject("vendors", vendorDropdown);
		}

		if ("3".equals(getRole())) {
			try {			
				DoctorDetails dd = doctorComponent.getDoctorDetails(getUserId(), getVendorId());
				// Agent fields are added only when an agent username is present, so the template
				// must treat all three as optional.
				if(StringUtils.isNotBlank(dd.getAgentUsername())) {
					mav.addObject("agentUsername", dd.getAgentUsername());
					mav.addObject("agentPassword", dd.getAgentPassword());
					mav.addObject("agentId", dd.getAgentId());
				}
			
				// True when the doctor has no prescription config at all or its signature is
				// blank.
				mav.addObject("doctorSignatureMissing", dd.getPrescriptionConfig()==null || StringUtils.isBlank(dd.getPrescriptionConfig().getSignature()));
			} catch (UserInputException e) {
				log.error("Error while getting doctor agent details");
			}
		}

		int daysSinceLastPasswordChange = userComponent.getLastPasswordChangeDays(getUserId());
		// With the 180-day default, a password 180 or more days old switches the view to
		// change-password, whatever spa chose above.
		if(daysSinceLastPasswordChange >= lastPasswordChangeThresholdDays) {
			mav.setViewName("change-password");
		}

		// Both values are added even when change-password was chosen. With threshold 180: at 175
		// days, 5 days are left and the banner shows because 7 > 5. At 173 days, 7 are left and it
		// is hidden. Past the threshold the value goes negative and the banner stays on.
		mav.addObject("daysLeftForPasswordChange", lastPasswordChangeThresholdDays - daysSinceLastPasswordChange);
		mav.addObject("showChangePasswordBanner", 7L > (lastPasswordChangeThresholdDays - daysSinceLastPasswordChange));
		return mav;
	}
	
	@GetMapping({ "/app/auth/dashboard"})
	public String authLayout() {
		return "layout";
	}

}

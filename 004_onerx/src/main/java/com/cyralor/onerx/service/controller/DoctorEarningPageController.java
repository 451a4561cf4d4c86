/*
 * Serves two approval-count pages. The cross-vendor page is limited to role "1" under the ROOT
 * vendor and gets a vendor dropdown. The personal page needs only the authorized flag.
 * vendorDropdown builds the list from VendorComponent: active vendors first, then inactive ones,
 * each group sorted by name ignoring case.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.VendorComponent;

import java.util.ArrayList;
import java.util.Comparator;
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
public class DoctorEarningPageController extends ParentController {

	private static final Logger log = LogManager.getLogger(DoctorEarningPageController.class);

	@Resource(name = "vendorComponent")
	private VendorComponent vendorComponent;

	@RequestMapping(value = "/app/doctors/prescription-approval-count", method = RequestMethod.GET)
	public ModelAndView loadDoctorEarningPage(@RequestAttribute("authorized") final boolean authorized) {
		ModelAndView mav = new ModelAndView();
		// Failing any one of the three conditions returns the 403 view with no message attribute.
		if (!authorized 
				|| !StringUtils.equals(this.getRole(), "1")
				|| !StringUtils.equals(getVendorId(), "ROOT")) {
			mav.setViewName("403");
			return mav;
		}

		// A failure while fetching vendors becomes the 500 view carrying the exception message.
		try {
			mav.addObject("vendors", vendorDropdown());
			mav.setViewName("doctor/prescription-approval-count");
			mav.addObject("showLeftMenu",false);
			return mav;
		} catch (Exception e) {
			log.error("Error while loading the doctor earning page. message={}", e.getMessage(), e);
			mav.setViewName("500");
			mav.addObject("errorMessage", e.getMessage());
			return mav;
		}
	}

	@RequestMapping(value = "/app/doctors/my-approval-count", method = RequestMethod.GET)
	public ModelAndView loadMyEarningPage(@RequestAttribute("authorized") final boolean authorized) {
		ModelAndView mav = new ModelAndView();
		if (!authorized) {
			mav.setViewName("403");
			return mav;
		}
		mav.setViewName("doctor/my-approval-count");
		mav.addObject("showLeftMenu",false);
		return mav;
	}

	/**
	 * Example: active "b", inactive "A" and active "a" come out as a, b, "A (inactive)". Inactive
	 * names get the suffix before sorting.
	 */
	private List<AutoSuggest> vendorDropdown() {
		List<VendorDetails> vendors = vendorComponent.getAllVendors();
		// Presized for every vendor, because this list ends up holding the inactive entries too.
		List<AutoSuggest> active = new ArrayList<>(vendors.size());
		List<AutoSuggest> inactive = new ArrayList<>();

		for (VendorDetails vendor : vendors) {
			if (vendor.isActive()) {
				active.add(new AutoSuggest(vendor.getName(), vendor.getId()));
			}
			else {
				inactive.add(new AutoSuggest(vendor.getName()+" (inactive)", vendor.getId()));
			}
		}

		Comparator<AutoSuggest> byName = Comparator.comparing(AutoSuggest::getName, String.CASE_INSENSITIVE_ORDER);
		active.sort(byName);
		inactive.sort(byName);
		// Appending after both sorts keeps every inactive vendor below every active one.
		active.addAll(inactive);
		return active;
	}

}

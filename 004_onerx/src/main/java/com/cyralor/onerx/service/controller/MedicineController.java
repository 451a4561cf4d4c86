/*
 * Serves the medicine search page and a single-medicine detail page. Both check the authorized
 * request attribute first and show 403 when it is false. Both then send a user with a blank id to
 * the login page. The search page adds a vendor dropdown only for role "1". The detail page loads
 * a DosageRecommendation by id, shows 404 when it is absent, and rewrites its age-group dosages
 * through OneRxUtil.populateAgeGroup before rendering.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.MedicineComponent;
import com.cyralor.onerx.service.component.VendorComponent;
import com.cyralor.onerx.service.pojo.dosage.DosageRecommendation;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class MedicineController extends ParentController {

	private static final Logger log = LogManager.getLogger(MedicineController.class);

	/**
	 * Joined as REDIRECT + appBasePath + AUTH_LOGIN to send a user without an id to the login
	 * page.
	 */
	private static final String REDIRECT = "redirect:";
	private static final String AUTH_LOGIN = "/auth/login";
	private static final String VENDORS = "vendors";
	private static final String MEDICINE = "medicine";

	@Value("${onerx.app.basepath}")
	private String appBasePath; 

	@Resource(name = "vendorComponent")
	private VendorComponent vendorComponent;

	@Resource(name = "medicineComponent")
	private MedicineComponent medicineComponent;


	@GetMapping("/app/medicines")
	public ModelAndView loadPage(@RequestAttribute("authorized") final boolean authorized) throws UserInputException, SystemException, ForbiddenAccessException {
		ModelAndView mav = new ModelAndView();

		if (!authorized) {
			mav.setViewName("403");
			return mav;
		}

		String userId = this.getUserId();
		// The authorized check runs first, so an unauthorized request gets 403 even when no user
		// id is present.
		if (StringUtils.isBlank(userId))
			return new ModelAndView(REDIRECT+appBasePath+AUTH_LOGIN);

		// Role "1" gets the dropdown whatever its vendor. The list follows getAllVendors order and
		// does not mark inactive vendors.
		if (StringUtils.equals(this.getRole(), "1")) {
			List<VendorDetails> vendors = vendorComponent.getAllVendors();
			List<AutoSuggest> vendorDropdown = vendors
					.stream()
					.map(v -> new AutoSuggest(v.getName(), v.getId()))
					.collect(Collectors.toList());
			
			mav.addObject(VENDORS, vendorDropdown);
		}
		mav.setViewName("search-medicine.html");
		return mav;
	}

	/**
	 * The id binds to Integer, so a non-numeric path segment fails conversion before this method
	 * runs.
	 */
	@GetMapping("/app/medicines/{id}")
	public ModelAndView loadMedicines(
			@PathVariable("id") final Integer id, 
			@RequestAttribute("authorized") final boolean authorized
			) throws UserInputException, SystemException, ForbiddenAccessException {

		ModelAndView mav = new ModelAndView();

		if (!authorized) {
			mav.setViewName("403");
			return mav;
		}

		String userId = this.getUserId();
		if (StringUtils.isBlank(userId))
			return new ModelAndView(REDIRECT+appBasePath+AUTH_LOGIN);
		
		DosageRecommendation medicine = null;
		// A thrown ResourceNotFoundException and a null result both lead to the 404 view; the
		// declared exceptions still propagate.
		try {
			medicine = medicineComponent.getMedicineById(id);
		}catch (ResourceNotFoundException ex) {
			mav.setViewName("404");
			return mav;
		}
		
		if (medicine == null) {
			mav.setViewName("404");
			return mav;
		}
		
		// The populated list replaces the original on the medicine object before it enters the
		// model, so the view sees only the rewritten age groups.
		medicine.setAgeGroupDosages(OneRxUtil.populateAgeGroup(medicine.getAgeGroupDosages()));

		mav.addObject(MEDICINE, medicine);
		
		mav.setViewName("view-medicine.html");
		return mav;
	}

}

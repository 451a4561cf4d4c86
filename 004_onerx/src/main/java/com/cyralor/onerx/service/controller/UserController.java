/*
 * Serves the signed-in user's page views: profile, notifications, doctor search, user search and
 * the password-change page. Every handler first reads the user id through the inherited getUserId.
 * When the id is blank it redirects to appBasePath plus /auth/login, except that the profile and
 * notifications handlers answer a spa=true request with status 403 and the "403" view instead. For
 * role "1", the notifications, doctor and user pages also get a "vendors" list of AutoSuggest
 * name/id pairs built from every vendor, while the user page gives other roles just their own
 * vendor. For profile and notifications, spa=true picks a fragment view in place of the full page.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.UserComponent;
import com.cyralor.onerx.service.component.VendorComponent;
import com.cyralor.onerx.service.constant.OnetimeEnum;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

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
public class UserController extends ParentController {

	private static final Logger log = LogManager.getLogger(UserController.class);

	/**
	 * Prefix that makes Spring treat the returned view name as a redirect, so REDIRECT +
	 * appBasePath + AUTH_LOGIN sends the browser to the login page under the configured base path.
	 */
	private static final String REDIRECT = "redirect:";

	private static final String AUTH_LOGIN = "/auth/login";

	private static final String VENDORS = "vendors";

	@Value("${onerx.app.basepath}")
	private String appBasePath;

	@Resource(name = "userComponent")
	private UserComponent userComponent;

	@Resource(name = "vendorComponent")
	private VendorComponent vendorComponent;

	@Resource(name = "1rxCacheManager")
	private OnerxCacheManager onerxCacheManager;

	/**
	 * Number of days a password may go unchanged, 45 unless the property is set; it is used only
	 * to compute the days left shown on the change-password page.
	 */
	@Value(value = "${onerx.auth.lastpasswordchange.threshold.days:45}")
	private long lastPasswordChangeThresholdDays;

	@GetMapping("/app/users/profile")
    public ModelAndView loadUserProfile(final HttpServletResponse response, final Model model, @RequestParam(name = "spa", defaultValue = "false") final Boolean spa) {
		ModelAndView mav = new ModelAndView();
		String userId = getUserId();
		if (StringUtils.isBlank(userId)) {
			// A blank id with spa absent or false redirects to login, and only an explicit
			// spa=true gets the 403 status and view; loadNotifications tests the two cases in the
			// reverse order with the same outcome for each.
			if (!BooleanUtils.isTrue(spa)) {
				return new ModelAndView(REDIRECT + appBasePath + AUTH_LOGIN);
			}
			response.setStatus(403);
			mav.setViewName("403");
			return mav;
		}

		// A logged-in user gets the profile fragment for SPA loads and the full view-profile page
		// otherwise.
		if (spa) {
			mav.setViewName("fragments/common/profile-fragment");
			return mav;
		}
        mav.setViewName("view-profile");
		return mav;
	}

	@GetMapping("/app/users/notifications")
    public ModelAndView loadNotifications(final HttpServletResponse response, final Model model, @RequestParam(name = "spa", defaultValue = "false") final Boolean spa) {
		ModelAndView mav = new ModelAndView();
		String userId = getUserId();
		if (StringUtils.isBlank(userId)) {
			if (spa) {
				response.setStatus(403);
				mav.setViewName("403");
				return mav;
			}
			return new ModelAndView(REDIRECT + appBasePath + AUTH_LOGIN);
		}
		// Only role "1" gets the vendor dropdown; for any other role the "vendors" attribute is
		// left out of the model entirely.
		if (StringUtils.equals(getRole(), "1")) {
			List<VendorDetails> vendors = vendorComponent.getAllVendors();
			List<AutoSuggest> vendorDropdown = new ArrayList<>();
			for (VendorDetails v : vendors) {
				vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
			}
			mav.addObject(VENDORS, vendorDropdown);
		}
		if (BooleanUtils.isTrue(spa)) {
			mav.setViewName("fragments/common/notifications-fragment");
		} else {
			mav.setViewName("view-notifications");
		}
		return mav;
	}

	@GetMapping("/app/doctors")
	public ModelAndView loadSearchDoctors(final Model model) {
		ModelAndView mav = new ModelAndView();
		String userId = getUserId();
		if (StringUtils.isBlank(userId)) {
			return new ModelAndView(REDIRECT + appBasePath + AUTH_LOGIN);
		}
		if (StringUtils.equals(getRole(), "1")) {
			List<VendorDetails> vendors = vendorComponent.getAllVendors();
			List<AutoSuggest> vendorDropdown = new ArrayList<>();
			for (VendorDetails v : vendors) {
				vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
			}
			mav.addObject(VENDORS, vendorDropdown);
		}
		// The education and specialization choices come from the cache manager's onetime lists,
		// looked up by the enum entries' names, so every role gets them.
		mav.addObject("educations", onerxCacheManager.getOnetimes(OnetimeEnum.DOCTOR_EDUCATION.getName()).getOnetimes());
		mav.addObject("specializations", onerxCacheManager.getOnetimes(OnetimeEnum.DOCTOR_SPECIALIZATION.getName()).getOnetimes());
		mav.setViewName("view-doctors");
		return mav;
	}

	@GetMapping("/app/users")
	public ModelAndView loadSearchUsers(final Model model) throws ResourceNotFoundException, ForbiddenAccessException {
		ModelAndView mav = new ModelAndView();
		String userId = getUserId();
		if (StringUtils.isBlank(userId)) {
			return new ModelAndView(REDIRECT + appBasePath + AUTH_LOGIN);
		}
		if (StringUtils.equals(getRole(), "1")) {
			List<VendorDetails> vendors = vendorComponent.getAllVendors();
			List<AutoSuggest> vendorDropdown = new ArrayList<>();
			for (VendorDetails v : vendors) {
				vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
			}
			mav.addObject(VENDORS, vendorDropdown);
		} else {
			List<AutoSuggest> vendorDropdown = new ArrayList<>();
			VendorDetails vd = onerxCacheManager.getVendor(getVendorId());
			vendorDropdown.add(new AutoSuggest(vd.getName(), vd.getId()));
			mav.addObject(VENDORS, vendorDropdown);
		}
		mav.setViewName("view-users");
		return mav;
	}

	@GetMapping("/app/profile/change-password")
    public ModelAndView changeUserPassword(final HttpServletResponse response, final Model model, @RequestParam(name = "spa", defaultValue = "false") final Boolean spa) {
		ModelAndView mav = new ModelAndView();
		String userId = getUserId();
		if (StringUtils.isBlank(userId)) {
			return new ModelAndView(REDIRECT + appBasePath + AUTH_LOGIN);
		}
		// Days left is the threshold minus the days since the last change, e.g. 45 - 30 = 15;
		// nothing clamps the value, so 50 days since the change gives -5.
		int daysSinceLastPasswordChange = userComponent.getLastPasswordChangeDays(getUserId());
		mav.addObject("daysLeftForPasswordChange", (lastPasswordChangeThresholdDays - daysSinceLastPasswordChange));
		mav.setViewName("change-password");
		return mav;
	}
}

/*
 * Renders the vendor list page and the vendor detail and configuration form. Both handlers return
 * the "403" view when the "authorized" request attribute is false. Any exception raised while
 * loading is logged and routed to the "500" view, which carries the exception message. The detail
 * handler gathers the vendor and its webhook, click-to-call and property configurations for an
 * existing id, or keeps empty objects when the id is blank or "new", then adds the form's lists of
 * gateway options. In both handlers spa=true selects a fragment view instead of the full page.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.OnetimeComponent;
import com.cyralor.onerx.service.component.VendorComponent;
import com.cyralor.onerx.service.constant.OnetimeEnum;
import com.cyralor.onerx.service.pojo.VendorClickToCallConfigurationDetails;
import com.cyralor.onerx.service.pojo.VendorClickToCallConfigurations;
import com.cyralor.onerx.service.pojo.VendorProperties;
import com.cyralor.onerx.service.pojo.Webhook;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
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
public class VendorController extends ParentController {

	private static final Logger log = LogManager.getLogger(VendorController.class);
	
	/**
	 * Path value that marks the detail page as a blank create form rather than a lookup.
	 */
	private static final String NEW = "new";
	private static final String VENDORS = "vendors";
	
	@Resource(name = "vendorComponent")
	private VendorComponent vendorComponent;

	@Resource(name = "onetimeComponent")
	private OnetimeComponent onetimeComponent;

	/**
	 * For role "1" the model gets a "vendors" dropdown of every vendor, and the "vendorList" built
	 * by the private helper holds every vendor; for other roles "vendorList" holds only the
	 * vendors matching the caller's own vendor id.
	 */
	@RequestMapping(path = "/app/vendors", method = RequestMethod.GET)
	public ModelAndView loadVendors(@RequestAttribute("authorized") final boolean authorized, @RequestParam(name = "spa", defaultValue = "false") final boolean spa) throws UserInputException {
		ModelAndView mav = new ModelAndView();
		if (!authorized) {
			mav.setViewName("403");
			return mav;
		}
		if (StringUtils.equals(getRole(), "1")) {
			List<VendorDetails> vendors = vendorComponent.getAllVendors();
			List<AutoSuggest> vendorDropdown = new ArrayList<>();
			for (VendorDetails v : vendors) {
				vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
			}
			mav.addObject(VENDORS, vendorDropdown);
		}

		try {
			loadVendorDetails(mav, getVendorId());
			if (BooleanUtils.isTrue(spa)) {
				mav.setViewName("fragments/common/vendor-fragment");
			} else {
				mav.setViewName("view-vendor");
			}
			return mav;
		} catch (Exception ex) {
			log.error("Error while loading Vendor view. message={}", ex.getMessage(), ex);
			mav.setViewName("500");
			mav.addObject("errorMessage", ex.getMessage());
			return mav;
		}
	}

	@RequestMapping(path = "/app/vendors/{vendorId}", method = RequestMethod.GET)
	public ModelAndView loadVendorDetails(@RequestAttribute("authorized") final boolean authorized, @PathVariable final String vendorId, @RequestParam(name = "spa", defaultValue = "false") final boolean spa) throws UserInputException {
		ModelAndView mav = new ModelAndView();
		if (!authorized) {
			mav.setViewName("403");
			return mav;
		}

		try {
			VendorDetails vendor = new VendorDetails();
			Webhook webhookConfig = new Webhook();
			List<VendorProperties> vendorProperties = new ArrayList<>();
			VendorClickToCallConfigurations clickToCallConfigs = new VendorClickToCallConfigurations();
			// A real id loads all four pieces from VendorComponent; a blank id or "new" leaves the
			// empty objects created above, so the form renders with no values.
			if (StringUtils.isNotBlank(vendorId) && !NEW.equals(vendorId)) {
				vendor = vendorComponent.loadVendorDetails(vendorId);
				webhookConfig = vendorComponent.getVendorWebhookConfig(vendorId);
				clickToCallConfigs = vendorComponent.getVendorClickToCallConfigs(vendorId);
				vendorProperties = vendorComponent.getVendorPropertiesConfigs(vendorId);
			} else if (StringUtils.equals(getRole(), "1")) {
				List<VendorDetails> vendors = vendorComponent.getAllVendors();
				List<AutoSuggest> vendorDropdown = new ArrayList<>();
				for (VendorDetails v : vendors) {
					vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
				}
				mav.addObject(VENDORS, vendorDropdown);
			}
			
			// pad the click-to-call configurations to at least two entries for the form
			if (null == clickToCallConfigs) {
				clickToCallConfigs = new VendorClickToCallConfigurations();
			}
			if (CollectionUtils.isEmpty(clickToCallConfigs.getCallConfigs())) {
				clickToCallConfigs.getCallConfigs().add(new VendorClickToCallConfigurationDetails());
			}
			// Worked cases: zero entries become two after both adds, one entry becomes two, and
			// two or more are left as they are.
			if (clickToCallConfigs.getCallConfigs().size() < 2) {
				clickToCallConfigs.getCallConfigs().add(new VendorClickToCallConfigurationDetails());
			}

			mav.addObject("vendorDetails", vendor);
			mav.addObject("webhookConfig", webhookConfig);
			mav.addObject("c2cConfigs", clickToCallConfigs);
			mav.addObject("vendorProperties", vendorProperties);
			// Both option lists come from OnetimeComponent keyed by the enum entries' names and
			// are added for new and existing vendors alike.
			mav.addObject("voitekkGateways", onetimeComponent.getOnetimes(OnetimeEnum.VOITEKK_GATEWAY.getName()));
			mav.addObject("voitekkGatewayCallerIdFormats", onetimeComponent.getOnetimes(OnetimeEnum.VOITEKK_GATEWAY_CALLER_ID_FORMAT.getName()));

			if (BooleanUtils.isTrue(spa)) {
				mav.setViewName("fragments/common/vendor-details-fragment");
			} else {
				mav.setViewName("view-vendor-details");
			}
			return mav;
		} catch (Exception ex) {
			log.error("Error while loading Vendor view. message={}", ex.getMessage(), ex);
			mav.setViewName("500");
			mav.addObject("errorMessage", ex.getMessage());
			return mav;
		}
	}

	/**
	 * Role "1" keeps the full list; any other role keeps only vendors whose id, turned into a
	 * string, equals vendorId, so id 12 matches "12". A null list is passed through as is, and no
	 * match yields an empty list.
	 */
	private void loadVendorDetails(final ModelAndView mav, final String vendorId) {
		List<VendorDetails> vendorList = vendorComponent.getAllVendors();
		if (!StringUtils.equals(getRole(), "1") && vendorList != null) {
			List<VendorDetails> ownVendors = new ArrayList<>();
			for (VendorDetails v : vendorList) {
				if (StringUtils.equals(String.valueOf(v.getId()), vendorId)) {
					ownVendors.add(v);
				}
			}
			vendorList = ownVendors;
		}
		mav.addObject("vendorList", vendorList);
	}
}

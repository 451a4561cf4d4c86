/*
 * Serves the webhook admin page. A blank user id sends the browser to the login page under the
 * configured base path; otherwise the admin/webhooks view is rendered. Only when getRole returns
 * "1" does the model also get a vendors list, with one AutoSuggest per vendor built from its name
 * and id.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.VendorComponent;
import com.cyralor.onerx.service.component.WebhookComponent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class AdminController extends ParentController {

  private static final Logger log = LogManager.getLogger(AdminController.class);

  @Value("${onerx.app.basepath}")
  private String appBasePath;

  @Resource(name = "vendorComponent")
  private VendorComponent vendorComponent;

  @Resource(name = "webhookComponent")
  private WebhookComponent webhookComponent;

  @GetMapping("/app/admin/webhooks")
  public ModelAndView loadWebhookDetails(final Model model) {
    ModelAndView mav = new ModelAndView();
    final String userId = getUserId();
    if (StringUtils.isBlank(userId)) {
      // The target is appBasePath plus "/auth/login", so a base path of "/onerx" gives
      // "redirect:/onerx/auth/login".
      return new ModelAndView("redirect:" + appBasePath + "/auth/login");
    }
    // For any other role the page still renders, but the template gets no vendors attribute.
    if (StringUtils.equals(getRole(), "1")) {
      List<VendorDetails> vendors = vendorComponent.getAllVendors();
      List<AutoSuggest> vendorDropdown = new ArrayList<>();
      for (VendorDetails v : vendors) {
        vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
      }
      mav.addObject("vendors", vendorDropdown);
    }
    mav.setViewName("admin/webhooks");
    return mav;
  }

}

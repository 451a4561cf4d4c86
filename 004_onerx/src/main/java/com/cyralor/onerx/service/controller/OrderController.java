/*
 * Renders the order list page and the order tracking page. Both handlers return the bare 403 view
 * when the 'authorized' request attribute is false. Both give ROOT-vendor users a dropdown holding
 * every vendor from VendorComponent, as name/id AutoSuggest pairs. The vendor id comes from
 * ParentController's user context.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.OnetimeComponent;
import com.cyralor.onerx.service.component.OrderComponent;
import com.cyralor.onerx.service.component.VendorComponent;

import java.util.ArrayList;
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
public class OrderController extends ParentController {

  private static final Logger log = LogManager.getLogger(OrderController.class);
  @Resource(name = "onetimeComponent")
  private OnetimeComponent onetimeComponent;
  @Resource(name = "orderComponent")
  private OrderComponent orderComponent;
  @Resource(name = "vendorComponent")
  private VendorComponent vendorComponent;

  @RequestMapping(value = "/app/orders", method = RequestMethod.GET)
  public ModelAndView loadOrdersPage(@RequestAttribute("authorized") final boolean authorized)
      throws UserInputException, SystemException, ForbiddenAccessException {
    ModelAndView mav = new ModelAndView();
    // The 'authorized' attribute must be present on the request, because @RequestAttribute is
    // required by default. When it is false, no other work is done.
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    try {
      // Only the literal vendor id ROOT gets the vendor list. StringUtils.equals treats a null
      // vendor id as unequal, so such a user gets the page without the list.
      if (StringUtils.equals(this.getVendorId(), "ROOT")) {
        List<VendorDetails> vendors = vendorComponent.getAllVendors();
        List<AutoSuggest> vendorDropdown = new ArrayList<>();
        for (VendorDetails v : vendors) {
          vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
        }
        mav.addObject("vendors", vendorDropdown);
      }
      mav.setViewName("view-orders");
      mav.addObject("isProTemplate", true);
      mav.addObject(SHOW_LEFT_MENU, false);
    } catch (Exception rfe) {
      log.error("Error while loading orders. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

  @RequestMapping(value = "/app/track-orders", method = RequestMethod.GET)
  public ModelAndView trackOrders(
      @RequestAttribute("authorized") final boolean authorized
  ) throws UserInputException, SystemException, ForbiddenAccessException {
    ModelAndView mav = new ModelAndView();
    if (!authorized) {
      mav.setViewName("403");
      return mav;
    }
    // The vendor id is read once and used both for the ROOT check and as the 'vendorId' model
    // entry the tracking page receives.
    String userVendorId = this.getVendorId();
    // Unlike in loadOrdersPage, this lookup sits outside the try. An exception from getAllVendors
    // therefore leaves the method instead of producing the 500 view.
    if (StringUtils.equals(userVendorId, "ROOT")) {
      List<VendorDetails> vendors = vendorComponent.getAllVendors();
      List<AutoSuggest> vendorDropdown = new ArrayList<>();
      for (VendorDetails v : vendors) {
        vendorDropdown.add(new AutoSuggest(v.getName(), v.getId()));
      }
      mav.addObject("vendors", vendorDropdown);
    }
    mav.addObject("vendorId", userVendorId);
    try {
      mav.setViewName("track-orders");
      mav.addObject("isProTemplate", true);
      mav.addObject(SHOW_LEFT_MENU, false);
    } catch (Exception rfe) {
      log.error("Error while loading live orders. message={}", rfe.getMessage(), rfe);
      mav.setViewName(ERROR_PAGE_500);
      mav.addObject(ERROR_MESSAGE, rfe.getMessage());
    }
    return mav;
  }

}

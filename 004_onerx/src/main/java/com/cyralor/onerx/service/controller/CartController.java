/*
 * Both handlers delegate to page, which checks sign-in, then role, and only then builds the
 * requested view with an isPharmacist flag. Because page can instead return a redirect or the 403
 * view, each handler compares the returned view name with the one it asked for before adding its
 * own data. The queue adds a vendor list for the "ROOT" vendor, and the workbench adds the path id
 * as cartRequestId.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.model.autosuggest.AutoSuggest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.VendorComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.servlet.ModelAndView;

/**
 * Page controller for cart requests: a queue page and a workbench page
 * for a single request.
 */
@Controller
public class CartController extends ParentController {

    @Value("${onerx.app.basepath}")
    private String appBasePath;

    @Resource(name = "vendorComponent")
    private VendorComponent vendorComponent;

    @GetMapping("/app/cart-requests")
    public ModelAndView queue() {
        ModelAndView mav = page("cart/queue");
        // The view-name test keeps the vendor lookup out of redirect and 403 responses. For
        // example, a signed-out user gets a "redirect:" view name, which fails the comparison.
        if ("cart/queue".equals(mav.getViewName()) && "ROOT".equals(getVendorId())) {
            List<AutoSuggest> vendors = new ArrayList<>();
            for (final VendorDetails v : vendorComponent.getAllVendors()) {
                vendors.add(new AutoSuggest(v.getName(), v.getId()));
            }
            mav.addObject("vendors", vendors);
        }
        return mav;
    }

    @GetMapping("/app/cart-requests/{id}")
    public ModelAndView workbench(@PathVariable("id") final String id) {
        ModelAndView mav = page("cart/workbench");
        if ("cart/workbench".equals(mav.getViewName())) {
            // The path id is stored exactly as received under cartRequestId.
            mav.addObject("cartRequestId", id);
        }
        return mav;
    }

    /** Roles allowed to see the cart pages; role "11" is the pharmacist. */
    private static final List<String> VIEWER_ROLES =
        Arrays.asList("1", "6", "11");

    /** Returns the requested view, a login redirect when signed out, or 403 for other roles. */
    private ModelAndView page(final String view) {
        if (StringUtils.isBlank(getUserId())) {
            // Sign-in is checked before role, so a signed-out user is redirected rather than shown
            // 403.
            return new ModelAndView("redirect:" + appBasePath + "/auth/login");
        }
        // A null or unlisted role, for example "2", fails the contains test and gets the 403 view.
        if (!VIEWER_ROLES.contains(getRole())) {
            return new ModelAndView("403");
        }
        final ModelAndView mav = new ModelAndView(view);
        mav.addObject("isPharmacist", "11".equals(getRole()));
        return mav;
    }
}

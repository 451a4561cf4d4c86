/*
 * Renders the centers page with a single hasCenters flag, which the group component computes for
 * the vendor id that ParentController supplies for the current session.
 */
package com.cyralor.onerx.service.chemist.controller;

import com.cyralor.onerx.service.chemist.component.ChemistGroupComponent;
import com.cyralor.onerx.service.controller.ParentController;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Chemist-group centers page; tells the view whether the logged-in vendor has centers.
 */
@Controller
public class ChemistGroupController extends ParentController {

    private static final Logger log = LogManager.getLogger(ChemistGroupController.class);

    @Resource(name = "chemistGroupComponent")
    private ChemistGroupComponent groupComponent;

    @GetMapping("/app/chemists/centers")
    public ModelAndView centers() {
        ModelAndView mav = new ModelAndView("chemist/centers");
        // Only this boolean goes into the model; the handler loads no center records itself.
        mav.addObject("hasCenters", groupComponent.hasCenters(getVendorId()));
        return mav;
    }
}

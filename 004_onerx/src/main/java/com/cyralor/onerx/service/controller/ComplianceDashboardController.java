package com.cyralor.onerx.service.controller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Compliance dashboard page at /app/compliance/dashboard. The controller
 * only renders the template; it populates no model attributes.
 */
@Controller
public class ComplianceDashboardController extends ParentController {

  private static final Logger log = LogManager.getLogger(ComplianceDashboardController.class);

  /**
   * This handler checks no user, role or "authorized" attribute itself and always returns the
   * template.
   */
  @GetMapping("/app/compliance/dashboard")
  public ModelAndView dashboard() {
    return new ModelAndView("compliance/dashboard");
  }

}

/*
 * Redirects GET requests on the root path to the relative api-docs location.
 */
package com.landetia.ds.ltg.rest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.view.RedirectView;

@Controller
@RequestMapping("/")
public class RedirectController {

    @GetMapping
    public RedirectView redirect() {
        return new RedirectView("api-docs");
    }
}

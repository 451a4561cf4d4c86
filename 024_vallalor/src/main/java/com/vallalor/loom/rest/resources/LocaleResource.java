/*
 * A desktop-only endpoint, GET /api/locale/osUserLocale. It asks the injected locale service for
 * the operating system user's locale, logs the value, and returns it wrapped in an
 * OsUserLocaleResponse.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.rest.api.locale.OsUserLocaleResponse;
import com.vallalor.loom.rest.services.ILocaleService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Desktop locale resources
 * 
 */
@Tag(name = "locale", description = "Locale API")
@RequestMapping("/api/locale")
@RestController
@Conditional(DesktopCondition.class)
public class LocaleResource {

    /**
     * Package-private and static, shared by all instances.
     */
    static Logger logger = LoggerFactory.getLogger(LocaleResource.class);

    @Nonnull
    private final ILocaleService localeService;

    @Autowired
    public LocaleResource(@Nonnull ILocaleService localeService) {
        this.localeService = localeService;
    }

    /**
     * Get locale of the user for this OS
     * @return OsUserLocaleResponse containing locale string
     */
    @Timed
    @Operation(summary = "osUserLocale", operationId = "osUserLocale")
    @RequestMapping(value = "/osUserLocale", method = RequestMethod.GET)
    @Instrumented(value = "osUserLocale")
    public OsUserLocaleResponse getOsUserLocale() {
        // The response object is built before the lookup, so if the service throws, nothing is
        // returned.
        OsUserLocaleResponse response = new OsUserLocaleResponse();
        String osUserLocale = localeService.getOsUserLocale();
        logger.info("Got OS user locale {}", osUserLocale);
        // The string is stored as the service returned it, with no validation or default applied.
        response.osUserLocale = osUserLocale;
        return response;
    }
}

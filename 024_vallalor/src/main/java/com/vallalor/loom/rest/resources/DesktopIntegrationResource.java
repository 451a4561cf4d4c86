/*
 * Serves a single GET endpoint under /api/desktopIntegration that returns the desktop information
 * model produced by the injected IDesktopIntegrationService. The controller adds no logic and
 * keeps no state beyond that service reference. It is registered only when
 * EnableDesktopEditCondition matches.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.nativeapi.presmodels.GetTableauDesktopInfoResultPresModel;
import com.vallalor.loom.rest.services.IDesktopIntegrationService;
import com.vallalor.loom.rest.spring.EnableDesktopEditCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Resources for the interaction between desktop and prep service.
 *
 */
@Tag(name = "desktopIntegration", description = "Desktop Integration API")
@RequestMapping("/api/desktopIntegration")
@RestController
@Conditional(EnableDesktopEditCondition.class)
public class DesktopIntegrationResource {
    
    /**
     * Injected once through the constructor; because the field is typed as the interface,
     * whichever implementation Spring registers is used.
     */
    @Nonnull
    private final IDesktopIntegrationService desktopIntegrationService;
    
    /**
     * Constructor
     *
     * @param desktopIntegrationService
     */
    @Autowired
    public DesktopIntegrationResource(@Nonnull IDesktopIntegrationService desktopIntegrationService) {
        this.desktopIntegrationService = desktopIntegrationService;
    }
    
    /**
     * Get Tableau Desktop information.
     *
     * @return Returns the Tableau Desktop information
     **/
    @Timed
    @Operation(summary = "getTableauInfo", operationId = "getTableauInfo")
    @RequestMapping(value = "/tableauInfo", method = RequestMethod.GET)
    @Instrumented("getTableauInfo.tableauInfo")
    public GetTableauDesktopInfoResultPresModel getTableauInfo() {
        // The model is returned untouched, so both its content and any failure come from the
        // service.
        return this.desktopIntegrationService.getTableauDesktopInfo();
    }
}

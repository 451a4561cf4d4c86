/*
 * Exposes two desktop-edit endpoints under /api/crashReporting, and each one hands its work
 * straight to the injected ConnectionService. A GET reports whether a new crash dump exists. A
 * POST passes the client's handling request on. The controller keeps no state of its own beyond
 * that service reference. Spring registers it only when EnableDesktopEditCondition matches, so
 * otherwise neither endpoint exists.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.nativeapi.presmodels.HandleCrashDumpRequestPresModel;
import com.vallalor.loom.nativeapi.presmodels.NewCrashDumpExistsResponsePresModel;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.loom.rest.spring.EnableDesktopEditCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "crashReporting", description = "Crash Reporting API")
@RequestMapping("/api/crashReporting")
@RestController
@Conditional(EnableDesktopEditCondition.class)
public class CrashReportingResource {
    /**
     * Shared by both endpoints; set once through constructor injection and never reassigned.
     */
    @Nonnull
    private final ConnectionService connectionService;

    /**
     * Constructor
     *
     * @param connectionService connection service
     */
    @Autowired
    public CrashReportingResource(@Nonnull ConnectionService connectionService) {
        this.connectionService = connectionService;
    }

    /**
     * @return Returns whether a new crash dump exists
     **/
    @Timed
    @Operation(summary = "newCrashDumpExists", operationId = "newCrashDumpExists")
    @RequestMapping(value = "/newCrashDumpExists", method = RequestMethod.GET)
    @Instrumented("newCrashDumpExists")
    public NewCrashDumpExistsResponsePresModel newCrashDumpExists() {
        // ConnectionService builds the whole response model; nothing is checked or transformed
        // here.
        return this.connectionService.newCrashDumpExists();
    }

    /**
     * Handles the available crash dumps.
     *
     * @param request crash dump request info
     **/
    @Timed
    @Operation(summary = "handleCrashDumps", operationId = "handleCrashDumps")
    @RequestMapping(value = "/handleCrashDumps", method = RequestMethod.POST)
    @Instrumented("handleCrashDumps")
    public void handleCrashDumps(@RequestBody HandleCrashDumpRequestPresModel request) {
        // The request body is forwarded without checks, and the endpoint returns no body, so any
        // failure reaches the caller only as an exception raised by the service.
        this.connectionService.handleAvailableCrashDumps(request);
    }
}

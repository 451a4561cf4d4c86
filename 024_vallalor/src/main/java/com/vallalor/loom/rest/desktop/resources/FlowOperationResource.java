/*
 * Desktop-only REST controller that delegates flow runs, compiles and status lookups to
 * FlowOperationService. Each call passes the authentication info and flow edit session from the
 * injected PrepAppContext. The HTTP methods take the locale from the request, and public overloads
 * accept it directly so the same logic can be called without a servlet request. Before a run,
 * parameter overrides from the run-to specifiers are merged into the document's parameter scope
 * and the document is sanitized. A compile only sanitizes, without merging overrides. The flow
 * edit session is read from the context on every call, not kept in a field.
 */
package com.vallalor.loom.rest.desktop.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.flowOperations.FlowOperationResponse;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestMsg;
import com.vallalor.loom.rest.services.FlowOperationService;
import com.vallalor.loom.rest.services.StatusService;
import com.vallalor.loom.rest.services.TelemetryService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "flowOperations", description = "Flow Operations API")
@RequestMapping("/api/flowOperations")
@RestController("DesktopFlowOperationResource")
@Conditional(DesktopCondition.class)
public class FlowOperationResource {
    @Nonnull
    private final StatusService statusService;
    @Nonnull
    private final FlowOperationService flowOperationService;
    @Nonnull
    private final TelemetryService telemetryService;

    @Nonnull
    private final PrepAppContext appContext;

    @Autowired
    public FlowOperationResource(@Nonnull FlowOperationService flowOperationService,
            @Nonnull TelemetryService telemetryService,
            @Nonnull StatusService statusService, @Nonnull PrepAppContext appContext) {
            this.flowOperationService = flowOperationService;
            this.telemetryService = telemetryService;
            this.statusService = statusService;
            this.appContext = appContext;
    }

    //**************************************************************************
    // API: Start Request
    //**************************************************************************

    @Timed
    @Operation(summary = "startRequest",
      operationId = "startRequest")
    @RequestMapping(method = RequestMethod.POST)
    @Instrumented("startRequest")
    public FlowOperationResponse startRequest(
      @Parameter(description = "flowRequest") @RequestBody FlowRequestMsg flowRequestMsg,
      HttpServletRequest request) throws LoomException, ExecutionException, InterruptedException {

        // Per the servlet API, this is the locale from the Accept-Language header, or the server
        // default when the header is absent.
        Locale locale = request.getLocale();  // extract from request header
        return startRequest(flowRequestMsg, locale);
    }

    /**
     * Holds the run logic for both the HTTP endpoint and direct Java callers.
     */
    public FlowOperationResponse startRequest(FlowRequestMsg flowRequestMsg, Locale locale)
            throws LoomException, ExecutionException, InterruptedException {
        // A null message skips merging and sanitizing and is passed to the service as null. How
        // that is handled is left to the service.
        if (flowRequestMsg != null) {
            // The merge must come before setParameters, and both before sanitize, so the sanitizer
            // sees the merged parameter scope.
            ParameterScope mergedParameters = flowOperationService.mergeParameterOverridesFromRunToSpecifiersOntoParameterScope(flowRequestMsg.getRunToSpecifiers(), flowRequestMsg.getDoc().getParameters());
            flowRequestMsg.getDoc().setParameters(mergedParameters);
            MaestroDocumentSanitizer.sanitize(flowRequestMsg.getDoc());
        }

        FlowEditSession flowEditSession = appContext.getFlowEditSession();
        // The session is fetched just before delegating, so the run uses whatever session the
        // context holds at that moment.
        return flowOperationService.startRequest(flowRequestMsg,
                    locale,
                    false,
                    appContext.getAuthenticationInfo(),
                    flowEditSession,
                    null
        );
    }

    //**************************************************************************
    // API: Compile Flow
    //**************************************************************************

    @Timed
    @Operation(summary = "compileFlow",
      operationId = "compileFlow")
    @RequestMapping(value = "/compileFlow", method = RequestMethod.POST)
    @Instrumented("compileFlow")
    public FlowOperationResponse compileFlow(
      @Parameter(description = "flowRequest") @RequestBody FlowRequestMsg flowRequestMsg,
      HttpServletRequest request) throws LoomException, ExecutionException, InterruptedException {

        // Unlike startRequest, no run-to specifier overrides are merged here, so a compile uses
        // the document's parameters as sent.
        if (flowRequestMsg != null) {
            MaestroDocumentSanitizer.sanitize(flowRequestMsg.getDoc());
        }

        return flowOperationService.compileFlow(flowRequestMsg, request.getLocale(), appContext.getAuthenticationInfo(),
            appContext.getFlowEditSession());
    }

    //**************************************************************************
    // Get Status
    //**************************************************************************

    public FlowState getStatus(
        UUID uuid, Long versionParam, Boolean excludeStatsParam,
        Boolean excludeSchemaParam, Locale locale)
            throws LoomException {
        // This method has no request mapping, so it is reached only from Java code. Nullable Long
        // and Boolean options are passed through unchanged.
        return flowOperationService.getStatus(uuid, versionParam, excludeStatsParam,
            excludeSchemaParam, locale, appContext.getFlowEditSession());
    }
}

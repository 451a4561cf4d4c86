package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.adp.AdpStatus;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.flowOperations.FlowsMetadataResponse;
import com.vallalor.loom.rest.services.FlowOperationService;
import com.vallalor.loom.rest.services.StatusService;
import com.vallalor.loom.rest.services.TelemetryService;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * rest resource for flow operations
 */
@Tag(name = "flowOperations", description = "Flow Operations API")
@RequestMapping("/api/flowOperations")
@RestController
@Conditional(EnableRestApiCondition.class)
public class FlowOperationResource {

    /**
     * Registered under EnableRestApiCondition, not the desktop-only condition used by the other
     * resources.
     */
    @Nonnull
    private final StatusService statusService;

    @Nonnull
    private final FlowOperationService flowOperationService;
    @Nonnull
    private final TelemetryService telemetryService;
    @Nonnull
    private final PrepAppContext appContext;


    /**
     * Constructor
     *
     * @param flowOperationService
     * @param telemetryService telemetry service
     * @param statusService
     * @param appContext
     */
    @Autowired
    public FlowOperationResource(@Nonnull FlowOperationService flowOperationService,
            @Nonnull TelemetryService telemetryService,
            @Nonnull StatusService statusService,
            @Nonnull PrepAppContext appContext
            ) {
        this.flowOperationService = flowOperationService;
        this.telemetryService = telemetryService;
        this.statusService = statusService;
        this.appContext = appContext;
    }

    /**
     * @param loomDoc MaestroDocument object
     * @param compMode compilation mode
     * @return Returns FlowsMetadataResponse containing stats, schema and error information
     * @throws LoomException
     **/
    @Timed
    @Operation(summary = "getFlows", operationId = "getFlows")
    @RequestMapping(value = "/flows", method = RequestMethod.POST)
    @Instrumented("getFlows.flows")
    public FlowsMetadataResponse getFlows(@RequestParam(value = "localFilePath", required = false) String localFilePath,
            @Parameter(description = "docArg") @RequestBody LoomDoc loomDoc,
            @RequestParam(value = "compilationMode", required = false) CompilationMode compMode, HttpServletRequest request)
            throws LoomException {
        // The document is sanitized before the service or telemetry reads it, so both see the
        // sanitized form.
        MaestroDocumentSanitizer.sanitize(loomDoc);
        // The same session goes to both the flow computation and the telemetry call.
        FlowEditSession flowEditSession = appContext.getFlowEditSession();
        FlowsMetadataResponse schemaResponse = flowOperationService.getFlows(localFilePath, loomDoc, compMode, request, appContext.getAuthenticationInfo(), flowEditSession);
        // Success means the response carries no error info. Telemetry is sent in both cases.
        boolean flowResponseSucceeded = schemaResponse.getErrorInfo() == null;
        telemetryService.sendDocumentUpdatedTelemetry(loomDoc, flowResponseSucceeded, flowEditSession);
        return schemaResponse;
    }


    /**
     * Gets status information from a request
     *
     * @param uuid the request token
     * @param excludeStatsParam boolean flag indicating whether stats data should be excluded
     * @param excludeSchemaParam boolean flag indicating whether schema data should be excluded
     * @return Returns FlowState object containing information about the status of the provided request token
     * @throws LoomException
     */
    @Timed
    @Operation(summary = "getStatus", operationId = "getStatus")
    @RequestMapping(value = "/{uuid}", method = RequestMethod.GET)
    @Instrumented("getStatus")
    public FlowState getStatus(@PathVariable(value = "uuid", required = false) UUID uuid,
            @RequestParam(value = "version", required = false) Long version,
            @RequestParam(value = "excludeStats", required = false) Boolean excludeStatsParam,
            @RequestParam(value = "excludeSchema", required = false) Boolean excludeSchemaParam, HttpServletRequest request)
            throws LoomException {
        // All optional parameters may be null and are passed through unchanged, along with the
        // caller's locale.
        return flowOperationService.getStatus(uuid, version, excludeStatsParam, excludeSchemaParam, request.getLocale(), appContext.getFlowEditSession());
    }

    /**
     * Gets ADP status information from a request
     *
     * @param uuid the request token
     * @return Returns AdpStatus object containing ADP status of the provided request token
     */
    @Timed
    @Operation(summary = "getAdpStatus", operationId = "getAdpStatus")
    @RequestMapping(value = "/{uuid}/adpstats", method = RequestMethod.GET)
    @Instrumented("getAdpStatus.adpstats")
    public AdpStatus getAdpStatus(@PathVariable(value = "uuid") UUID uuid) {
        // Answered from StatusService alone, with no session or authentication lookup.
        return statusService.getAdpStatus(uuid);
    }

    /**
     * Cancel the request
     *
     * @param uuid the request token
     * @return Returns request cancellation status
     */
    @Timed
    @Operation(summary = "Cancel request", operationId = "cancel")
    @RequestMapping(value = "/{uuid}", method = RequestMethod.DELETE)
    @Instrumented("cancelRequest")
    public boolean cancel(@PathVariable(value = "uuid") UUID uuid) throws LoomException {
        // Returns whatever cancellation result the service reports for this token.
        return flowOperationService.cancel(uuid);
    }


}

/*
 * Exposes two POST endpoints under /api/flowOperations that take a flow request message from the
 * web editor, prepare it and hand it to FlowOperationService. Both endpoints sanitize the
 * request's document, read the current edit session from PrepAppContext, and set the message's
 * local file name to a path inside that session's draft embedded-files directory from
 * DraftsService. startRequest also merges run-to-specifier parameter overrides into the document
 * before sanitizing, and rejects the Batch and Hybrid compilation modes before delegating.
 * compileFlow delegates right after the path step.
 */
package com.vallalor.loom.floweditor.resources;

import com.codahale.metrics.annotation.Timed;
import com.google.common.collect.Lists;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helpers.MaestroDocumentSanitizer;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.rest.api.flowOperations.FlowOperationResponse;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestMsg;
import com.vallalor.loom.rest.services.FlowOperationService;
import com.vallalor.loom.rest.services.StatusService;
import com.vallalor.loom.rest.services.TelemetryService;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The bean is registered only when the FlowEditorMode condition matches, and it uses the explicit
 * bean name given here instead of the default derived from the class name.
 */
@Tag(name = "flowOperations", description = "Flow Operations API")
@RequestMapping("/api/flowOperations")
@Conditional(FlowEditorMode.class)
@RestController("FlowEditorFlowOperationResource")
public class FlowOperationResource {

    @Nonnull
    private final StatusService statusService;

    @Nonnull
    private final FlowOperationService flowOperationService;

    @Nonnull
    private final TelemetryService telemetryService;

    /**
     * Supplies the per-draft directory that both endpoints place the local file name in.
     */
    @Nonnull
    private final DraftsService draftsService;

    /**
     * Source of the edit session and the authentication info handed to the service on every call.
     */
    @Nonnull
    private final PrepAppContext appContext;

    /**
     * Compilations mode in web edit. Used to verify compilation modes.
     * Run flow (batch) is disabled in web edit; so is hybrid run.
     */
    private static final List<CompilationMode> FORBIDDEN_COMPILATION_MODES = Lists.newArrayList(CompilationMode.Batch, CompilationMode.Hybrid);


    /**
     * This is the constructor for the class.
     *
     * @param flowOperationService The service that is used for flow operation requests.
     * @param telemetryService The service that is used to instrument logging information.
     * @param statusService The service that is used to issue status information.
     * @param draftsService The service that is used for to create the file location for embedded files
     */
    @Autowired
    public FlowOperationResource(
            @Nonnull FlowOperationService flowOperationService,
            @Nonnull TelemetryService telemetryService,
            @Nonnull StatusService statusService,
            @Nonnull DraftsService draftsService,
            @Nonnull PrepAppContext appContext)
    {
        this.flowOperationService = flowOperationService;
        this.telemetryService = telemetryService;
        this.statusService = statusService;
        this.draftsService = draftsService;
        this.appContext = appContext;
    }

    /**
     * This POST method is using to start the requested operation.
     *
     * @param flowRequestMsg is the message that contains the flow request.
     */
    @Timed
    @Operation(operationId = "startRequest", summary = "startRequest")
    @RequestMapping(method = RequestMethod.POST)
    @Instrumented("startRequest")
    public FlowOperationResponse startRequest(
        @Parameter(description = "flowRequest")
        @RequestBody
        FlowRequestMsg flowRequestMsg, HttpServletRequest request)
        throws LoomException, ExecutionException, InterruptedException {

        // Merging runs before sanitizing, so the sanitizer sees the document with the overrides
        // already applied. The merged scope replaces the document's parameters rather than being
        // added to them.
        if (flowRequestMsg != null) {
            // If the RunToSpecifiers contain an override for the parameters, apply it to loomDocument parameters
            ParameterScope mergedParameters = flowOperationService
                    .mergeParameterOverridesFromRunToSpecifiersOntoParameterScope(flowRequestMsg.getRunToSpecifiers(),
                            flowRequestMsg.getDoc().getParameters());
            flowRequestMsg.getDoc().setParameters(mergedParameters);
            // Called for its effect on the document in place; nothing is read back from it.
            MaestroDocumentSanitizer.sanitize(flowRequestMsg.getDoc());
        }

        // The draft id of this request's edit session selects the directory that holds the draft's
        // embedded files.
        FlowEditSession flowEditSession = appContext.getFlowEditSession();
        Path location = draftsService.getEmbeddedFilesLocation(flowEditSession.getDraftId());
        // Only the directory part of this name carries meaning, and Paths.get does not create the
        // file. For example, a location of /drafts/d1/embedded gives
        // /drafts/d1/embedded/fakeLocalFile.
        Path fakeFile = Paths.get(location.toString(), "fakeLocalFile");
        flowRequestMsg.setLocalFileName(fakeFile.toString());

        // A null mode passes this check, and only the two listed modes are refused. The check runs
        // after the message has been merged, sanitized and given its file name.
        CompilationMode compilationMode = flowRequestMsg.getCompMode();
        if (compilationMode != null && FORBIDDEN_COMPILATION_MODES.contains(compilationMode)) {
            throw new IllegalArgumentException("Illegal compilation mode in web editing for flowOperations endpoint: " + compilationMode);
        }

        // The false flag and the trailing null are fixed for every call from this endpoint. The
        // locale comes from the servlet request and the authentication info from the app context.
        return flowOperationService.startRequest(flowRequestMsg, request.getLocale(), false,
                appContext.getAuthenticationInfo(), flowEditSession, null);
    }

    @Timed
    @Operation(summary = "compileFlow", operationId = "compileFlow")
    @RequestMapping(value = "/compileFlow", method = RequestMethod.POST)
    @Instrumented("compileFlow")
    public FlowOperationResponse compileFlow(
        @Parameter(description = "flowRequest") @RequestBody FlowRequestMsg flowRequestMsg, HttpServletRequest request)
        throws LoomException, ExecutionException, InterruptedException {


        // Unlike startRequest, this endpoint merges no parameter overrides and checks no
        // compilation mode; the document is only sanitized.
        if (flowRequestMsg != null) {
            MaestroDocumentSanitizer.sanitize(flowRequestMsg.getDoc());
        }

        // This is the same draft-location step as in startRequest, so both endpoints resolve files
        // against the same directory for a given session.
        FlowEditSession flowEditSession = appContext.getFlowEditSession();
        Path location = draftsService.getEmbeddedFilesLocation(flowEditSession.getDraftId());
        Path fakeFile = Paths.get(location.toString(), "fakeLocalFile");
        flowRequestMsg.setLocalFileName(fakeFile.toString());

        // The session is read from appContext a second time here instead of reusing
        // flowEditSession; both reads come from the same context.
        return flowOperationService.compileFlow(flowRequestMsg, request.getLocale(),
                appContext.getAuthenticationInfo(), appContext.getFlowEditSession());
    }
}

/*
 * Turns flow requests into engine work through the flow executor. startRequest and compileFlow
 * both build a query context and an analysis context, then start the flow or only compile it. The
 * query context rewrites the request's document for this machine and picks its root folder, run-to
 * list, mode and user; the analysis context sets column ordering and binning from the request.
 * getFlows walks the document's graph back from each output to its inputs without using the
 * engine. The parameter methods never change the scope they receive: they build a copy and apply
 * overrides to it.
 */
package com.vallalor.loom.rest.impl;

import com.google.common.collect.ArrayListMultimap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.dataserver.DataServerAdapter;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.doc.fileformat.parameters.ParameterDefinition;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.execution.engine.AnalysisContext;
import com.vallalor.loom.execution.engine.FlowQueryContext;
import com.vallalor.loom.execution.engine.LoomCompileResults;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.RunningFlowState;
import com.vallalor.loom.execution.engine.domainAnalyzers.DomainAnalyzerCreator;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.columnordering.ColumnOrderingPolicy;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.lang.files.DocumentRelativePathRewriter;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.flowOperations.FlowOperationResponse;
import com.vallalor.loom.rest.api.flowOperations.FlowsMetadataResponse;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestMsg;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestSource;
import com.vallalor.loom.rest.flowMetadata.FullFlowMetadataCreator;
import com.vallalor.loom.rest.services.FlowExecutorService;
import com.vallalor.loom.rest.services.FlowOperationService;
import com.vallalor.loom.rest.services.StatusService;
import com.vallalor.loom.rest.services.TelemetryService;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URL;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The flow operations of the local app: a request's flow document is resolved against the
 * request's flow folder (draft files included), compiled and started by the flow executor, and
 * its status read back; compiling alone answers the flow's metadata.
 */
public class LocalFlowOperationService implements FlowOperationService {

    /**
     * Local time in 24-hour form to the second; the system default time zone applies because
     * LocalDateTime.now() is used.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final LoomCompiler compiler;
    private final FlowExecutorService flowExecutorService;
    private final TelemetryService telemetryService;
    private final DataServerAdapter dataServerAdapter;
    private final VizportalAdaptorFactory vizportalAdaptorFactory;
    private final ErrorSanitizer errorSanitizer;
    private final RelativePathResolverFactory relativePathResolverFactory;
    private final EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory;
    /**
     * When true, a request without authentication info runs with no flow user id, whatever user id
     * the request carries.
     */
    private final boolean requireAuthenticatedUserForFlowRunUser;

    public LocalFlowOperationService(LoomCompiler compiler, FlowExecutorService flowExecutorService,
                                     TelemetryService telemetryService, DataServerAdapter dataServerAdapter,
                                     VizportalAdaptorFactory vizportalAdaptorFactory, ErrorSanitizer errorSanitizer,
                                     @Nonnull RelativePathResolverFactory relativePathResolverFactory,
                                     @Nonnull EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory,
                                     boolean requireAuthenticatedUserForFlowRunUser) {
        this.compiler = compiler;
        this.flowExecutorService = flowExecutorService;
        this.telemetryService = telemetryService;
        this.dataServerAdapter = dataServerAdapter;
        this.vizportalAdaptorFactory = vizportalAdaptorFactory;
        this.errorSanitizer = errorSanitizer;
        this.relativePathResolverFactory = relativePathResolverFactory;
        this.encryptionKeyRetrieverFactory = encryptionKeyRetrieverFactory;
        this.requireAuthenticatedUserForFlowRunUser = requireAuthenticatedUserForFlowRunUser;
    }

    @Override
    public FlowOperationResponse startRequest(FlowRequestMsg request, Locale userLocale, boolean isAsyncCompile,
                                              AuthenticationInfo authenticationInfo, FlowEditSession flowEditSession,
                                              URL referer) throws LoomException, ExecutionException, InterruptedException {
        // A single adaptor is created per request and shared by the query context and the analysis
        // context.
        VizportalAdaptor vizportalAdaptor = vizportalAdaptorFactory.create();
        FlowQueryContext queryContext = queryContext(request, authenticationInfo, flowEditSession, vizportalAdaptor);
        AnalysisContext analysisContext = analysisContext(request, vizportalAdaptor);
        // The request's flow run id, when present, becomes the flow's id, so the caller can poll
        // with it; otherwise the executor picks one.
        RunningFlowState running = flowExecutorService.startFlow(queryContext, analysisContext, request.getFlowRunId(),
                userLocale, flowEditSession, FlowRequestSource.FlowOperationApi);
        // A wait of 0 reads the status immediately without blocking, giving the state just after
        // the start for the response and telemetry.
        FlowState flowState = flowExecutorService.checkStatus(running.getUuid(), 0, false, false, userLocale, flowEditSession);
        telemetryService.sendFlowStartedTelemetry(flowState, request, flowEditSession);

        FlowOperationResponse response = new FlowOperationResponse().setFlowState(flowState);
        // The metadata comes from a second, separate compile of the same contexts after the flow
        // has started; a null compile result leaves the metadata out of the response.
        if (request.getIncludeFlowMetadata()) {
            LoomCompileResults compiled = flowExecutorService.compileFlow(queryContext, analysisContext, flowEditSession);
            if (compiled != null) {
                response.setFullFlowMetadata(FullFlowMetadataCreator.convert(compiled.flowMetadata));
            }
        }
        return response;
    }

    @Nullable
    @Override
    public FlowOperationResponse compileFlow(@Nonnull FlowRequestMsg flowRequestMsg, @Nullable Locale requestLocale,
                                             @Nullable AuthenticationInfo defaultAuthenticationInfo,
                                             @Nullable FlowEditSession flowEditSession)
            throws LoomException, ExecutionException, InterruptedException {
        VizportalAdaptor vizportalAdaptor = vizportalAdaptorFactory.create();
        FlowQueryContext queryContext = queryContext(flowRequestMsg, defaultAuthenticationInfo, flowEditSession, vizportalAdaptor);
        LoomCompileResults compiled = flowExecutorService.compileFlow(queryContext,
                analysisContext(flowRequestMsg, vizportalAdaptor), flowEditSession);
        // Nothing is started here; a null compile result gives a null response instead of an empty
        // one.
        if (compiled == null) {
            return null;
        }
        return new FlowOperationResponse()
                .setFullFlowMetadata(FullFlowMetadataCreator.convert(compiled.flowMetadata))
                .setTimings(compiled.timings);
    }

    /**
     * For each output node of the flow, the input nodes it reads (walking its inputs back).
     */
    @Override
    public FlowsMetadataResponse getFlows(String inputFlowId, LoomDoc loomDoc, CompilationMode compilationMode,
                                          HttpServletRequest httpRequest, AuthenticationInfo authenticationInfo,
                                          FlowEditSession flowEditSession) throws LoomException {
        Map<String, Node> nodes = loomDoc.getAllNodes();
        // Reverses the edges so each node id maps to the ids of the nodes that feed it; for
        // example, edges A→C and B→C give previous[C] = {A, B}.
        Map<String, Set<String>> previous = new HashMap<>();
        for (Node node : nodes.values()) {
            for (NodeEdge edge : node.getNextNodes()) {
                previous.computeIfAbsent(edge.nextNodeId, id -> new HashSet<>()).add(node.getId());
            }
        }
        Set<String> inputIds = new HashSet<>();
        loomDoc.getInputNodes().forEach(node -> inputIds.add(node.getId()));

        // Keyed by output id; an output that reaches no input gets no key at all.
        ArrayListMultimap<String, String> flows = ArrayListMultimap.create();
        // Example: with edges I1→X, I2→X and X→O, the walk from O visits X and then I1 and I2, so
        // flows[O] holds I1 and I2.
        for (Node output : loomDoc.getOutputNodes()) {
            // Each output gets a fresh seen set, so an input shared by several outputs is listed
            // under each of them but only once per output, even when several paths lead to it.
            Set<String> seen = new HashSet<>();
            Deque<String> toVisit = new ArrayDeque<>(List.of(output.getId()));
            while (!toVisit.isEmpty()) {
                // pop takes from the head while addAll appends at the tail, so nodes are visited
                // breadth-first going back from the output.
                String id = toVisit.pop();
                // Nodes already visited are skipped, which also keeps a cycle in the graph from
                // looping forever.
                if (!seen.add(id)) {
                    continue;
                }
                // The walk continues past an input node, so inputs that lie upstream of another
                // input are recorded as well.
                if (inputIds.contains(id)) {
                    flows.put(output.getId(), id);
                }
                toVisit.addAll(previous.getOrDefault(id, Collections.emptySet()));
            }
        }
        return new FlowsMetadataResponse().setFlowsMetadata(flows);
    }

    @Override
    public FlowState getStatus(UUID flowID, Long minTimeUntilNextCheck, Boolean includeDetails, Boolean wait,
                               Locale locale, FlowEditSession flowEditSession) throws LoomException {
        // Waits only when wait is true and a time is given; for example wait=true with 2000 waits
        // up to 2000 ms, while a false or null wait, or a null time, gives 0. Null Booleans count
        // as false.
        long waitMs = Boolean.TRUE.equals(wait) && minTimeUntilNextCheck != null ? minTimeUntilNextCheck : 0;
        boolean details = Boolean.TRUE.equals(includeDetails);
        // includeDetails sets both the result-data flag and the unsaved-changes flag.
        FlowState flowState = flowExecutorService.checkStatus(flowID, waitMs, details, details, locale, flowEditSession);
        // Telemetry is handed the state after every status check, not only when the flow has
        // completed.
        telemetryService.checkStatusAndSendFlowCompleteTelemetry(flowState, flowEditSession);
        return flowState;
    }

    @Override
    public boolean cancel(UUID flowID) throws LoomException {
        flowExecutorService.cancelFlow(flowID);
        // Returns true whether or not a flow with that id was running.
        return true;
    }

    @Override
    public ParameterScope mergeParameterOverridesFromRunToSpecifiersOntoParameterScope(List<RunToSpecifier> runToSpecifiers,
                                                                                       ParameterScope parameterScope)
            throws LoomException {
        // When several specifiers override the same parameter id, the later specifier's value
        // wins; for example [{p:1}, {p:2}] gives p=2.
        Map<String, String> overrides = new LinkedHashMap<>();
        if (runToSpecifiers != null) {
            for (RunToSpecifier specifier : runToSpecifiers) {
                if (specifier.getParameterOverrides() != null) {
                    overrides.putAll(specifier.getParameterOverrides());
                }
            }
        }
        // A null or empty specifier list still produces a copy of the scope, with no values
        // changed.
        return mergeParameterOverridesOntoParameterScope(overrides, parameterScope);
    }

    /**
     * A copy of the scope whose parameters named (by id) in the overrides take the override values;
     * the given scope is not changed.
     */
    @Override
    public ParameterScope mergeParameterOverridesOntoParameterScope(Map<String, String> parameterOverrides,
                                                                    ParameterScope parameterScope) throws LoomException {
        // copy always builds a new scope, an empty one for a null input, so setCurrentValues below
        // never reaches the caller's scope.
        ParameterScope merged = copy(parameterScope);
        // Null or empty overrides skip setCurrentValues, leaving the copied current values as they
        // were.
        if (parameterOverrides != null && !parameterOverrides.isEmpty()) {
            merged.setCurrentValues(parameterOverrides);
        }
        return merged;
    }

    /**
     * A copy of the scope whose timestamp parameters hold the current system time.
     */
    @Override
    public ParameterScope createParameterOverrideForSystemTimestampParameter(ParameterScope parameterScope)
            throws LoomException {
        Map<String, String> now = new LinkedHashMap<>();
        // The time is taken once, so every timestamp parameter in the scope gets the same string.
        String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
        if (parameterScope != null) {
            parameterScope.getParameters().forEach((id, definition) -> {
                // Parameters are matched by the type string "timestamp"; all other parameters keep
                // their copied current values.
                if ("timestamp".equals(definition.getType())) {
                    now.put(id, timestamp);
                }
            });
        }
        return mergeParameterOverridesOntoParameterScope(now, parameterScope);
    }

    private static ParameterScope copy(ParameterScope parameterScope) throws LoomException {
        // A LinkedHashMap keeps the original parameter order in the copy.
        Map<String, ParameterDefinition> definitions = new LinkedHashMap<>();
        if (parameterScope != null) {
            for (Map.Entry<String, ParameterDefinition> entry : parameterScope.getParameters().entrySet()) {
                ParameterDefinition definition = entry.getValue();
                // Each definition is rebuilt through the builder, carrying over only its name,
                // type, current value, required-for-run flag and domain.
                definitions.put(entry.getKey(), new ParameterDefinition.ParameterDefinitionBuilder()
                        .withName(definition.name)
                        .withType(definition.getType())
                        .withCurrentValue(definition.getCurrentValue())
                        .withRequiredForFlowRun(definition.isRequiredForFlowRun())
                        .withDomain(definition.domain)
                        .build());
            }
        }
        return new ParameterScope().setParameters(definitions);
    }

    /**
     * The flow of the request, its file paths resolved for this machine, run from the folder of the
     * request's flow file.
     */
    private FlowQueryContext queryContext(FlowRequestMsg request, AuthenticationInfo authenticationInfo,
                                          FlowEditSession flowEditSession, VizportalAdaptor vizportalAdaptor)
            throws LoomException {
        LoomDoc doc = request.getDoc();
        // The rewrite's result is not used, so any rewriting lands in the request's own document,
        // which the context below is built from.
        DocumentRelativePathRewriter.rewrite(doc, relativePathResolverFactory.create(flowEditSession),
                encryptionKeyRetrieverFactory.create(flowEditSession));
        // A missing or empty local file name falls back to "." before its directory becomes the
        // flow's root folder.
        String localFileName = request.getLocalFileName() == null || request.getLocalFileName().isEmpty()
                ? "." : request.getLocalFileName();
        Path rootDir = LoomFileUtils.getDirectory(localFileName).toPath();
        List<RunToSpecifier> runTo = request.getRunToSpecifiers();
        // Incremental only with at least one run-to specifier where every specifier is
        // incremental; a null or empty list gives false.
        boolean allIncremental = runTo != null && !runTo.isEmpty() && runTo.stream().allMatch(RunToSpecifier::isIncremental);
        // With the flag set and no authentication info the user id is dropped; otherwise a null
        // request user id becomes an empty Optional.
        Optional<Long> flowUserId = requireAuthenticatedUserForFlowRunUser && authenticationInfo == null
                ? Optional.empty() : Optional.ofNullable(request.getFlowUserId());
        // A data-server URL is passed only when an adapter exists and reports that the local data
        // server should be used; otherwise it is null.
        URL localGateway = dataServerAdapter != null && dataServerAdapter.shouldUseLocalDataServer()
                ? dataServerAdapter.getDataServerUrl() : null;
        // Defaults: Debug mode when the request names none, no previous node path when prevNodeId
        // is null, and an empty map when publishing server URLs are missing.
        return new FlowQueryContext(doc, runTo, rootDir,
                request.getCompMode() != null ? request.getCompMode() : CompilationMode.Debug,
                request.getPrevNodeId() == null ? null : NodePath.from(request.getPrevNodeId()),
                new DisplayProps(), flowUserId,
                request.getPublishingServerUrls() != null ? request.getPublishingServerUrls() : Collections.emptyMap(),
                Optional.empty(), vizportalAdaptor, allIncremental, localGateway);
    }

    /**
     * Results are ordered by the request's ordering policy, and each endpoint's columns are binned as
     * the request's bin settings ask.
     */
    private static AnalysisContext analysisContext(FlowRequestMsg request, VizportalAdaptor vizportalAdaptor) {
        // A null policy name gives a null policy; otherwise the policy is looked up by its name.
        ColumnOrderingPolicy orderingPolicy = request.getOrderingPolicy() == null ? null
                : ColumnOrderingPolicy.findOrderingPolicyFromName(request.getOrderingPolicy());
        // Each time it is called, the creator builds domain analyzers from the request's bin
        // strategies, default strategy and selector, using the schema and adaptor it is called
        // with.
        LoomEngine.AnalyzerCreator binning = (endpoint, schema, isResultant, adaptor, asyncRunner) ->
                DomainAnalyzerCreator.createAnalyzers(request.getBinStrategies(), request.getDefaultBinStrategy(),
                        request.getBinSelector(), schema, adaptor);
        return new AnalysisContext(orderingPolicy, binning, null, null, null, null, vizportalAdaptor);
    }
}

/*
 * Three entry points share one compile step and the schema and analyzer helpers below.
 * startFlowOrAnalysis compiles, attaches analyzers to each result unit's endpoint, submits the run
 * to the async pool and returns at once with a handle holding the future. runAnalysis builds
 * analyzers for a cached entity and evaluates them before it returns. compileFlow compiles without
 * running, reports the first result unit's schema and per-node metadata, and always releases the
 * compilation's cache operation afterwards.
 */
package com.vallalor.loom.execution.engine.impl;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluationResults;
import com.vallalor.loom.analyzers.api.runtime.AnalysisQueryExecutor;
import com.vallalor.loom.analyzers.execution.ResultsEvaluator;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.execution.engine.AnalysisContext;
import com.vallalor.loom.execution.engine.CacheQueryContext;
import com.vallalor.loom.execution.engine.FlowQueryContext;
import com.vallalor.loom.execution.engine.FlowRunner;
import com.vallalor.loom.execution.engine.LoomCompileEndpointResult;
import com.vallalor.loom.execution.engine.LoomCompileResults;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.LoomRunEndpointResult;
import com.vallalor.loom.execution.engine.RunningFlowState;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.CompilationResults;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.SchemaGenerator;
import com.vallalor.loom.lang.api.FlowMetadata;
import com.vallalor.loom.lang.api.IntermediateField;
import com.vallalor.loom.lang.api.NodeMetadata;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.orchestration.api.FlowResultListener;
import com.vallalor.loom.runtime.EvaluationInstance;
import com.vallalor.loom.runtime.Evaluator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The engine of the app: a flow is compiled by the LoomCompiler into an execution plan, the
 * Evaluator makes an evaluation instance of it, and a FlowRunner runs that instance on the async
 * pool, its results going through a FlowRunOrchestrator to the analyzers of each endpoint and to
 * the caller's listener. An analysis of a cached entity goes straight to a ResultsEvaluator, whose
 * queries the data service answers.
 */
@Component
public class LoomEngineImpl implements LoomEngine {
    private static final Logger logger = LoggerFactory.getLogger(LoomEngineImpl.class);

    private final LoomCompiler loomCompiler;
    private final Evaluator evaluator;
    /**
     * Handed to the compiler on every compile.
     */
    private final CachingMaterializationManager materializationManager;
    /**
     * Used both by each run's orchestrator and by the ResultsEvaluator in runAnalysis.
     */
    private final AnalysisQueryExecutor queryExecutor;

    @Autowired
    public LoomEngineImpl(LoomCompiler loomCompiler,
                          Evaluator evaluator,
                          CachingMaterializationManager materializationManager,
                          AnalysisQueryExecutor queryExecutor) {
        this.loomCompiler = loomCompiler;
        this.evaluator = evaluator;
        this.materializationManager = materializationManager;
        this.queryExecutor = queryExecutor;
    }

    @Nonnull
    @Override
    public RunningFlowState startFlowOrAnalysis(UUID perflogPrefix, @Nonnull FlowQueryContext flowQueryContext,
                                                @Nullable AnalysisContext analysisContext,
                                                @Nullable FlowResultListener resultHandler,
                                                @Nullable FlowOperationTimings timings,
                                                @Nullable FlowEditSession editSession,
                                                @Nullable AnalyzerCreator bonusAnalyzerCreator)
            throws LoomException, ExecutionException, InterruptedException {
        // Each nullable argument gets a default here, so the rest of the method never checks for
        // null: an empty analysis context, a listener that ignores updates, fresh timings, and a
        // random job id when no perflog prefix is given.
        AnalysisContext context = analysisContext != null ? analysisContext : EMPTY_ANALYSIS_CONTEXT;
        FlowResultListener listener = resultHandler != null ? resultHandler : new NoOpUpdateListener();
        FlowOperationTimings flowTimings = timings != null ? timings : new FlowOperationTimings();
        UUID jobId = perflogPrefix != null ? perflogPrefix : UUID.randomUUID();

        CompilationResults compilation = compile(flowQueryContext, editSession);
        ExecutionPlan plan = compilation.executionPlan;
        // A null plan means the compilation failed. The error thrown is the first node error, or
        // an internal error if none was recorded.
        if (plan == null) {
            throw firstError(compilation);
        }

        // The same pool is handed to the analyzer creators and used to submit the run.
        AsyncRunner asyncRunner = evaluator.getExecutorAsyncPool();
        try {
            // Keyed by endpoint; each endpoint keeps every analyzer from both creators, in the
            // order they were added.
            ListMultimap<OutputEndpoint, Analyzer> analyzers = ArrayListMultimap.create();
            Schema firstSchema = Schema.EMPTY;
            for (ExecutionUnit unit : plan.getResultUnits()) {
                Schema schema = schemaOf(unit, context);
                // This is an identity check: the first unit whose schema is not the shared
                // Schema.EMPTY object sets the schema reported to the listener.
                if (firstSchema == Schema.EMPTY) {
                    firstSchema = schema;
                }
                // The context's creator adds its analyzers before the bonus creator does; either
                // creator may be null, which adds nothing.
                addAnalyzers(analyzers, context.getAnalyzerCreator(), unit.getOutputEndpoint(), schema, flowQueryContext, context, asyncRunner);
                addAnalyzers(analyzers, bonusAnalyzerCreator, unit.getOutputEndpoint(), schema, flowQueryContext, context, asyncRunner);
            }

            // The run's evaluation instance is built from the plan with the flow's root directory,
            // authentication and edit session.
            EvaluationInstance instance = evaluator.createEvaluationInstance(plan, flowQueryContext.getRootDir(),
                    flowQueryContext.getAuthentication(), editSession, null);
            // A new orchestrator is made for each run, holding this run's analyzers, listener,
            // pool and timings.
            FlowRunOrchestrator orchestrator = new FlowRunOrchestrator(jobId, evaluator.getExpressionCompiler(), analyzers,
                    context, listener, asyncRunner, evaluator.getAvailableRunners(), flowTimings, editSession, queryExecutor);
            // The flow is known (and its status can be asked for) from here on, while it waits for the pool.
            listener.flowWaitingToStart(firstSchema);
            // Submission can be refused when the pool is full, which lands in the
            // RejectedExecutionException handler below.
            Future<List<? extends com.vallalor.loom.flowEvaluation.api.EndpointEvaluationResult>> future =
                    asyncRunner.submit(new FlowRunner(instance, orchestrator));
            // Returns before the flow runs; the caller waits on the future for the endpoint
            // results.
            return new RunningFlowState(jobId, future, instance, flowTimings);
        } catch (RejectedExecutionException e) {
            // This handler must stay before the RuntimeException one, since the refusal is a
            // RuntimeException subclass. The refusal becomes a capacity error with a
            // resource-exhausted status.
            compilation.releaseCacheOperation();
            throw new LoomNoMoreCapacityException(new ServerStatusInfo(new TableauErrorCode(-1631055081),
                    TableauErrorSource.System, TableauStatusCode.RESOURCE_EXHAUSTED));
        } catch (RuntimeException e) {
            // A run that fails to start gives back the cache entries its plan prepared.
            compilation.releaseCacheOperation();
            // Rethrown unchanged once the cache entries are released.
            throw e;
        }
    }

    @Nonnull
    @Override
    public LoomRunEndpointResult runAnalysis(@Nonnull CacheQueryContext cacheQueryContext,
                                             @Nullable AnalysisContext analysisContext,
                                             @Nullable Integer limit,
                                             boolean analyzeOnly,
                                             @Nullable FlowEditSession editSession)
            throws LoomException, ExecutionException, InterruptedException {
        AnalysisContext context = analysisContext != null ? analysisContext : EMPTY_ANALYSIS_CONTEXT;
        Entity entity = cacheQueryContext.getEntity();
        // The endpoint is built from the entity's name alone.
        OutputEndpoint endpoint = new OutputEndpoint(entity.getName());
        // Column ordering and skipped columns come from the analysis context, as in schemaOf.
        Schema schema = SchemaGenerator.generate(entity, context.getColumnOrderingPolicy(), context.getColumnsToSkip());

        List<Analyzer> analyzers = new ArrayList<>();
        // Only the context's creator is used here; a null creator, or a null list from it, leaves
        // no analyzers.
        if (context.getAnalyzerCreator() != null) {
            List<Analyzer> created = context.getAnalyzerCreator().createAnalyzers(endpoint, schema, true,
                    context.getVizportalAdaptor(), evaluator.getExecutorAsyncPool());
            if (created != null) {
                analyzers.addAll(created);
            }
        }
        // A null limit becomes Integer.MAX_VALUE, so there is no row cap.
        ResultsEvaluator resultsEvaluator = new ResultsEvaluator(limit != null ? limit : Integer.MAX_VALUE,
                queryExecutor, analyzers, context.getFilter(), context.getBrushingFilter(), context.getSortList(),
                evaluator.getExpressionCompiler(), editSession);
        AnalysisEvaluationResults results;
        AnalyzerEvaluationTimings analyzerTimings;
        try {
            // Evaluates the entity at the cache's high-water mark, then takes the results at the
            // evaluator's quiescent point.
            resultsEvaluator.processResults(entity, null, null, cacheQueryContext.getHighWaterMark(), null);
            results = resultsEvaluator.resultsAtQuiescentPoint();
        } catch (LoomException e) {
            // A LoomException becomes a result holding the error instead of being thrown; other
            // exceptions propagate.
            logger.info("Analysis of {} failed: {}", entity.getName(), e.getMessage());
            return new LoomRunEndpointResult(e);
        } finally {
            // end() runs on every exit path, including the error return, and supplies the analyzer
            // timings.
            analyzerTimings = resultsEvaluator.end();
        }
        List<RowResult> rows = new ArrayList<>();
        // At most one row result is returned, and only when the evaluator produced one.
        if (results.getRowResult() != null) {
            rows.add(results.getRowResult());
        }
        // Missing binning results are reported as an empty map rather than null.
        return new LoomRunEndpointResult(results.getBinningResults() != null ? results.getBinningResults() : ImmutableMap.of(),
                analyzeOnly, rows, schema, results.getAnalyzerResults(), analyzerTimings);
    }

    @Nonnull
    @Override
    public LoomCompileResults compileFlow(@Nonnull FlowQueryContext flowQueryContext,
                                          @Nonnull AnalysisContext analysisContext,
                                          @Nullable FlowEditSession editSession) throws LoomException {
        FlowOperationTimings timings = new FlowOperationTimings();
        // Timings are fresh for each compile and are returned with the results.
        CompilationResults compilation = compile(flowQueryContext, editSession);
        // The plan is not run: the cache entries it prepared are given back.
        try {
            LoomCompileEndpointResult endpointResult;
            // Only the first result unit is reported, and a null plan counts as having none.
            ExecutionUnit resultant = compilation.executionPlan == null ? null
                    : compilation.executionPlan.getResultUnits().stream().findFirst().orElse(null);
            // A schema takes precedence over node errors. Errors are reported only when no result
            // unit exists, and an empty schema is reported when there are neither.
            if (resultant != null) {
                endpointResult = new LoomCompileEndpointResult(schemaOf(resultant, analysisContext));
            } else if (!compilation.nodeErrors.isEmpty()) {
                endpointResult = new LoomCompileEndpointResult(firstError(compilation));
            } else {
                endpointResult = new LoomCompileEndpointResult(Schema.EMPTY);
            }
            return new LoomCompileResults(new FlowMetadata(nodeMetadataOf(compilation, analysisContext)), endpointResult,
                    timings, compilation.nodeErrors, compilation.nodesToRun);
        } finally {
            // Runs even if building the result throws, since this plan is never run.
            compilation.releaseCacheOperation();
        }
    }

    /** The output fields of each node the compile ran to, under the node's output namespace. */
    private static ImmutableMap<String, NodeMetadata> nodeMetadataOf(CompilationResults compilation, AnalysisContext context) {
        // Insertion order follows the plan's result units, and ImmutableMap.copyOf keeps it.
        Map<String, NodeMetadata> nodes = new LinkedHashMap<>();
        if (compilation.executionPlan != null) {
            for (ExecutionUnit unit : compilation.executionPlan.getResultUnits()) {
                OutputEndpoint endpoint = unit.getOutputEndpoint();
                // Units without an endpoint have no node id to be filed under and are skipped.
                if (endpoint == null) {
                    continue;
                }
                ImmutableListMultimap<String, IntermediateField> fields = ImmutableListMultimap.<String, IntermediateField>builder()
                        .putAll(endpoint.namespace, schemaOf(unit, context).columnSchema).build();
                // putIfAbsent keeps the first unit seen for a node id; later units with the same
                // id are dropped.
                nodes.putIfAbsent(endpoint.nodeId, new NodeMetadata(ImmutableMap.of(), fields, ImmutableListMultimap.of(),
                        null, unit.getNodeHash(), null, null, null, null));
            }
        }
        return ImmutableMap.copyOf(nodes);
    }

    @Nonnull
    @Override
    public ExpressionCompiler getFederationCompiler() {
        return evaluator.getExpressionCompiler();
    }

    private CompilationResults compile(FlowQueryContext flowQueryContext, FlowEditSession editSession) throws LoomException {
        // Every compile argument comes from the flow query context except the materialization
        // manager and the edit session.
        return loomCompiler.compileDocForNode(
                flowQueryContext.getCompilationMode(),
                flowQueryContext.getLoomDoc(),
                flowQueryContext.getRootDir(),
                flowQueryContext.getRunToSpecifiers(),
                flowQueryContext.getPrevSelectedNode(),
                materializationManager,
                flowQueryContext.getDisplayProps(),
                flowQueryContext.getAuthentication(),
                flowQueryContext.getAllIncremental(),
                editSession);
    }

    private static Schema schemaOf(ExecutionUnit unit, AnalysisContext context) {
        // A unit without an analysis model or entity yields the shared Schema.EMPTY, which
        // startFlowOrAnalysis compares by identity.
        if (unit.getAnalysisModel() == null || unit.getAnalysisModel().getEntity() == null) {
            return Schema.EMPTY;
        }
        return SchemaGenerator.generate(unit.getAnalysisModel().getEntity(), context.getColumnOrderingPolicy(),
                context.getColumnsToSkip());
    }

    private static void addAnalyzers(ListMultimap<OutputEndpoint, Analyzer> analyzers, @Nullable AnalyzerCreator creator,
                                     OutputEndpoint endpoint, Schema schema, FlowQueryContext flowQueryContext,
                                     AnalysisContext context, AsyncRunner asyncRunner) {
        // Nothing is added for a null creator or for a unit with no endpoint.
        if (creator == null || endpoint == null) {
            return;
        }
        // The analysis context's adaptor is preferred, with the flow query context's as the
        // fallback.
        List<Analyzer> created = creator.createAnalyzers(endpoint, schema, true,
                context.getVizportalAdaptor() != null ? context.getVizportalAdaptor() : flowQueryContext.getVizportalAdaptor(),
                asyncRunner);
        if (created != null) {
            // A null list from the creator adds nothing.
            analyzers.putAll(endpoint, created);
        }
    }

    /** The first node error of a compilation that gave no plan. */
    private static LoomException firstError(CompilationResults compilation) {
        if (compilation.nodeErrors != null && !compilation.nodeErrors.isEmpty()) {
            // The first error in the map's iteration order.
            return compilation.nodeErrors.values().iterator().next();
        }
        // Reached when a compilation gave no plan and recorded no node error.
        return new LangSystemException(new ServerStatusInfo(new TableauErrorCode(-99138958), TableauErrorSource.System,
                TableauStatusCode.INTERNAL));
    }
}

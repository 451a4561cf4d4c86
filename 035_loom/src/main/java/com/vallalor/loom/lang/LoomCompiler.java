package com.vallalor.loom.lang;

import com.google.common.collect.ImmutableListMultimap;
import com.vallalor.loom.cache.MaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.exceptions.LoomUserException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.api.runto.RunToInputNode;
import com.vallalor.loom.lang.api.runto.RunToNode;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.runto.RunToSuperNode;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.lang.backend.BackendCompilationResults;
import com.vallalor.loom.lang.backend.BackendCompiler;
import com.vallalor.loom.lang.backend.NodesToRun;
import com.vallalor.loom.lang.backend.RunSpecifiedNodes;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.frontend.FrontendCompiler;
import com.vallalor.loom.lang.frontend.FrontendContext;
import com.vallalor.loom.lang.frontend.JsonHashProvider;
import com.vallalor.loom.lang.frontend.PrecompilerStage;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.utils.FederatedFunctionLoader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles flow documents into execution plans: the frontend turns the document's nodes into
 * typed logical models, then the backend builds the plan of the units to evaluate for the nodes
 * run to, in the given compilation mode.
 *
 * <p>The calc (federation) compiler is shared by the whole process: it starts with no functions
 * and gets the data engine's functions on {@link #initializeExpressionCompilerWithHyperFunctions}.
 * The debug-mode limits come from the system properties {@code DEBUG_MODE_ROW_LIMIT},
 * {@code DEBUG_MODE_CELL_LIMIT} and {@code DEBUG_MODE_ROW_MIN}.
 */
public class LoomCompiler {
    private static final Logger logger = LoggerFactory.getLogger(LoomCompiler.class);

    static final long DEFAULT_DEBUG_MODE_ROW_LIMIT = 1000L;
    static final long DEFAULT_DEBUG_MODE_CELL_LIMIT = 10_000_000L;
    static final long DEFAULT_DEBUG_MODE_ROW_MIN = 1000L;

    private static final ExpressionCompiler federationCompiler = new ExpressionCompiler(ImmutableListMultimap.of());
    private static volatile boolean initialized = false;

    private final ExpressionCompiler expressionCompiler;
    private final NodeCompilerFactory nodeCompilerFactory;
    private final SamplingLimits samplingLimits;

    public LoomCompiler(ExpressionCompiler expressionCompiler, NodeCompilerFactory nodeCompilerFactory,
                        SamplingLimits samplingLimits) {
        this.expressionCompiler = expressionCompiler;
        this.nodeCompilerFactory = nodeCompilerFactory;
        this.samplingLimits = samplingLimits;
    }

    /** The process-wide calc compiler, with the data engine's functions once initialized. */
    public static ExpressionCompiler getFederationCompiler() {
        return federationCompiler;
    }

    /** The functions the calc compiler knows, by name. */
    public static ImmutableListMultimap<String, ExpressionFunction> getFederationFunctions() {
        return federationCompiler.getFunctions();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Loads the data engine's functions into the calc compiler (through the session's engine). */
    public static synchronized void initializeExpressionCompilerWithHyperFunctions(FlowEditSession flowEditSession) {
        federationCompiler.setFunctions(FederatedFunctionLoader.loadFederationFunctions(flowEditSession));
        initialized = true;
        logger.info("Loaded {} calc functions", federationCompiler.getFunctions().size());
    }

    /** Initializes the calc compiler if that has not happened yet (e.g. once a licence is activated). */
    public void initialize(FlowEditSession flowEditSession) {
        if (!initialized) {
            initializeExpressionCompilerWithHyperFunctions(flowEditSession);
        }
    }

    /** The row limit of an input node's sample while editing. */
    public static long getDebugModeRowLimitForInputNode() {
        return Long.getLong("DEBUG_MODE_ROW_LIMIT", DEFAULT_DEBUG_MODE_ROW_LIMIT);
    }

    /** The number of cells (rows times columns) an edited node's sample may hold. */
    public static long getDebugModeCellLimit() {
        return Long.getLong("DEBUG_MODE_CELL_LIMIT", DEFAULT_DEBUG_MODE_CELL_LIMIT);
    }

    /** The fewest rows an edited node's sample keeps whatever its width. */
    public static long getDebugModeRowMin() {
        return Long.getLong("DEBUG_MODE_ROW_MIN", DEFAULT_DEBUG_MODE_ROW_MIN);
    }

    /**
     * Compiles a flow document for a run to the given nodes (all nodes when null).
     *
     * @param prevSelectedNode the node selected before, to find the columns that did not change
     *                         since it (null when none)
     * @param allIncremental whether every node runs incrementally
     * @return the node errors, and the plan unless the document has errors that stop the compile
     * @throws LoomUserException when a stage fails (a failure that is not the user's is a LangSystemException)
     */
    public CompilationResults compileDocForNode(CompilationMode compilationMode,
                                                LoomDoc loomDoc,
                                                Path docPath,
                                                @Nullable List<RunToSpecifier> runToSpecifiers,
                                                @Nullable NodePath prevSelectedNode,
                                                MaterializationManager materializationManager,
                                                DisplayProps displayProps,
                                                Optional<Authentication> authentication,
                                                boolean allIncremental,
                                                @Nullable FlowEditSession flowEditSession) throws LoomUserException {
        try {
            return compile(compilationMode, loomDoc, docPath, runToSpecifiers, prevSelectedNode, materializationManager,
                    displayProps, authentication, allIncremental, flowEditSession);
        } catch (LoomUserException e) {
            throw e;
        } catch (LoomException e) {
            // Any other failure of a stage (transient or of the system) is reported as a failed compile.
            throw new LangSystemException(e.getServerStatusInfo(), e);
        }
    }

    private CompilationResults compile(CompilationMode compilationMode,
                                       LoomDoc loomDoc,
                                       Path docPath,
                                       @Nullable List<RunToSpecifier> runToSpecifiers,
                                       @Nullable NodePath prevSelectedNode,
                                       MaterializationManager materializationManager,
                                       DisplayProps displayProps,
                                       Optional<Authentication> authentication,
                                       boolean allIncremental,
                                       @Nullable FlowEditSession flowEditSession) throws LoomException {
        GlobalContext globalContext = new GlobalContext(loomDoc);
        PrecompilerStage precompilerStage = new PrecompilerStage(nodeCompilerFactory, expressionCompiler,
                displayProps, new JsonHashProvider());
        FrontendContext frontendContext = new FrontendCompiler(precompilerStage).compile(loomDoc,
                loomDoc.getParameters(), docPath, runToSpecifiers, authentication, flowEditSession, globalContext);

        Set<NodePath> nodesToRunTo = toNodePaths(runToSpecifiers);
        Map<String, com.vallalor.loom.lang.frontend.PrecompiledNode> nodeMap = frontendContext.getPreCompiledNodeMap();
        List<String> startNodeIds = new ArrayList<>();
        for (String nodeId : loomDoc.getInitialNodes()) {
            if (nodeMap.containsKey(nodeId)) {
                startNodeIds.add(nodeId);
            }
        }
        NodesToRun nodesToRun = NodesToRun.createNodesToRun(nodesToRunTo, nodeMap, startNodeIds);
        NodesToRun nodesToRunIncrementally = allIncremental || isIncremental(runToSpecifiers)
                ? nodesToRun : RunSpecifiedNodes.RUN_SPECIFIED_NODES_EMPTY;

        Map<String, Set<String>> unchangedColumns = null;
        if (nodesToRunTo != null) {
            NodeChangeInterpreterImpl nodeChangeInterpreter =
                    new NodeChangeInterpreterImpl(nodesToRunTo, prevSelectedNode, frontendContext);
            nodeChangeInterpreter.run();
            unchangedColumns = nodeChangeInterpreter.getUnchangedColumns();
        }

        // A step to run whose frontend compile failed has no backend form: the node errors are the result.
        if (!frontendContext.getErrors().isEmpty()
                || nodesToRun.containsNodeToRun(frontendContext.getNodesWithUnrecoverableErrors())) {
            return new InternalCompilationResults(frontendContext, nodesToRun, unchangedColumns);
        }

        BackendCompiler backendCompiler = new BackendCompiler(materializationManager, nodesToRunTo, nodeMap,
                nodesToRun, frontendContext.getFrontendResultsMap(), compilationMode, expressionCompiler,
                nodesToRunIncrementally, samplingLimits);
        BackendCompilationResults backendResults =
                backendCompiler.generatePlanFromIds(nodesToRun.getStartNodes(), flowEditSession);
        return new InternalCompilationResults(frontendContext, backendResults.getExecutionPlan(),
                backendResults.getUnoptimizedExecutionPlan(), nodesToRun, unchangedColumns);
    }

    /** The paths of the nodes run to, or null to run all nodes. */
    @Nullable
    static Set<NodePath> toNodePaths(@Nullable List<RunToSpecifier> runToSpecifiers) {
        if (runToSpecifiers == null) {
            return null;
        }
        Set<NodePath> nodePaths = new HashSet<>();
        for (RunToSpecifier runToSpecifier : runToSpecifiers) {
            if (runToSpecifier instanceof RunToNode) {
                nodePaths.add(NodePath.from(((RunToNode) runToSpecifier).getNodeId()));
            } else if (runToSpecifier instanceof RunToSuperNode) {
                nodePaths.add(NodePath.from(((RunToSuperNode) runToSpecifier).getRunToNodePath()));
            } else if (runToSpecifier instanceof RunToInputNode) {
                nodePaths.add(((RunToInputNode) runToSpecifier).getInputNodePath());
            }
        }
        return nodePaths;
    }

    private static boolean isIncremental(@Nullable List<RunToSpecifier> runToSpecifiers) {
        return runToSpecifiers != null && runToSpecifiers.stream().anyMatch(RunToSpecifier::isIncremental);
    }
}

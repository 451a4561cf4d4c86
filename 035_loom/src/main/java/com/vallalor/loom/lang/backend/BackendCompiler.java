/*
 * Compiles precompiled nodes into an ExecutionPlan. generatePlanFromIds resolves start ids against
 * the node map. generatePlan then opens a cache operation, builds mode-specific semantics from the
 * constructor's settings, and lets a PlanConstructor walk the flow from the start nodes in partial
 * order, emitting execution units under a fresh root. The resulting plan takes over the cache
 * operation, which is released here only when compilation throws. In Debug mode the plan also
 * passes through a shared optimizer, and the unoptimized plan is kept alongside it.
 */
package com.vallalor.loom.lang.backend;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.MaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.FlowIterator;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.backend.modes.CompileModeSemantics;
import com.vallalor.loom.lang.backend.optimizer.ExecutionPlanOptimizer;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BackendCompiler takes precompiledNodes and frontendResults in order to construct an ExecutionPlan for the given 
 * sources by using the given CompilationMode to guide the code generation
 */

public class BackendCompiler
{
    /**
     * One optimizer instance is shared by every BackendCompiler.
     */
    private static final ExecutionPlanOptimizer executionPlanOptimizer = new ExecutionPlanOptimizer(true); 
	/**
	 * Creates a Backend Compiler.
	 */
	public BackendCompiler(MaterializationManager materializationManager,
                           Set<NodePath> nodesToRunTo,
                           Map<String, PrecompiledNode> nodeMap,
                           NodesToRun nodesToRun,
                           Map<String, FrontendResults<?>> frontendResultsMap,
                           CompilationMode compilationMode,
                           ExpressionCompiler fedExprCompiler,
                           NodesToRun nodesToRunIncrementally,
                           SamplingLimits samplingLimits)
	{
		this.materializationManager = materializationManager;
		this.nodesToRunTo = nodesToRunTo;
		this.nodeMap = nodeMap;
		this.nodesToRun = nodesToRun;
		this.frontendResultsMap = frontendResultsMap;
        this.compilationMode = compilationMode;
        this.fedExprCompiler = fedExprCompiler;
        this.nodesToRunIncrementally = nodesToRunIncrementally;
		this.samplingLimits = samplingLimits;
	}
    
    /**
	 * Compiles the nodes with the given ids into an execution plan.
     */
	public BackendCompilationResults generatePlanFromIds(Collection<String> startNodeIds, FlowEditSession flowEditSession) throws LoomException
    {
		// An id absent from nodeMap maps to null; the assert below catches that only when
		// assertions are enabled.
		List<PrecompiledNode> startNodes = Lists.newArrayList(Collections2.transform(startNodeIds, initialNodeId -> nodeMap.get(initialNodeId)));
		assert Collections2.filter(startNodes, curr -> curr == null).isEmpty();
		return generatePlan(startNodes, flowEditSession);
    }

    private BackendCompilationResults generatePlan(Collection<PrecompiledNode> startNodes, FlowEditSession flowEditSession) throws LoomException
	{
        CacheOperation cacheOperation = null;
        try {
			// Without a session, the cache operation is begun with a null database name.
			String currentSessionDbName = (flowEditSession != null) ? flowEditSession.getCurrentSessionDbName() : null;
			cacheOperation = materializationManager.beginOperation(currentSessionDbName);
			// The semantics receive the mode-specific inputs (incremental nodes, sampling limits,
			// expression compiler), while the PlanConstructor gets nodesToRun and the session
			// instead.
			SemanticsTransform semanticsTransform = CompileModeSemantics.createSemantics(compilationMode, cacheOperation, nodeMap, frontendResultsMap, nodesToRunTo, fedExprCompiler, nodesToRunIncrementally, samplingLimits);

			PlanConstructor planConstructor = new PlanConstructor(semanticsTransform, frontendResultsMap, nodesToRunTo, nodesToRun, cacheOperation, flowEditSession, ExecutionUnit.createRoot());

			// Generate an Execution Plan
			FlowIterator.iteratePartialOrdering(startNodes, nodeMap, planConstructor, null);
			ExecutionPlanImpl plan = new ExecutionPlanImpl(planConstructor.rootExecutionUnit(), planConstructor.getResultUnits, cacheOperation);
			ExecutionPlan unoptimizedPlan = plan;
			
			// Only Debug mode optimizes; in every other mode both results hold the same plan
			// object.
			if (compilationMode == CompilationMode.Debug)
			{
				plan = executionPlanOptimizer.optimize(plan, cacheOperation, flowEditSession);
			}

			// Clearing the local hands the operation to the returned plan, which holds it. The
			// finally block therefore releases it only if something before this point throws, such
			// as plan construction or the optimizer.
			cacheOperation = null;
			
			return new BackendCompilationResults(plan, unoptimizedPlan);
		}
		finally
		{
			if (cacheOperation != null)
			{
				cacheOperation.release();
			}
		}
	}

    //
    // Fields
    //

	private MaterializationManager materializationManager;

	private final Set<NodePath> nodesToRunTo;
	private final NodesToRun nodesToRun;
	private final Map<String, PrecompiledNode> nodeMap;
	private final Map<String, FrontendResults<?>> frontendResultsMap;
    private final CompilationMode compilationMode;
    private final ExpressionCompiler fedExprCompiler;
    private final NodesToRun nodesToRunIncrementally;
	private final SamplingLimits samplingLimits;

	/**
	 * Plain holder for start nodes, node map and frontend results, with package-visible final
	 * fields.
	 */
	static public class BackEndCompilerParams
	{
		final Collection<PrecompiledNode> startNodes;
		final Map<String, PrecompiledNode> nodeMap;
		final Map<String, FrontendResults<?>> frontendResultsMap;

		public BackEndCompilerParams(Collection<PrecompiledNode> startNodes, Map<String, PrecompiledNode> nodeMap, Map<String, FrontendResults<?>> frontendResultsMap)
		{
			this.startNodes = startNodes;
			this.nodeMap = nodeMap;
			this.frontendResultsMap = frontendResultsMap;
		}
	}
}

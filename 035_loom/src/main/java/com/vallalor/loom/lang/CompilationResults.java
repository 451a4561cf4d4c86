package com.vallalor.loom.lang;

import com.google.common.collect.ListMultimap;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.backend.ExecutionPlanImpl;
import com.vallalor.loom.lang.backend.NodesToRun;

import java.util.Map;
import java.util.Set;

/**
 * Holds the outputs of one compilation. The collections passed in are stored as given, so callers
 * and holders share them.
 */
public class CompilationResults {
    /**
     * Errors are grouped by node path, and one node may have several.
     */
    public final ListMultimap<NodePath, LangUserException> nodeErrors;
    public final ExecutionPlan executionPlan;
    public final ExecutionPlan unoptimizedExecutionPlan;
    /**
     *  Indicates which nodes need to be executed.
     */
    public final NodesToRun nodesToRun;

    /**
     * Map of nodeId to the names of that node's unchanged columns.
     */
    public final Map<String, Set<String>> unchangedColumns;

    /**
     * Package-private, so instances are created only within com.vallalor.loom.lang.
     */
    CompilationResults(ListMultimap<NodePath, LangUserException>nodeErrors,
                       ExecutionPlan executionPlan,
                       ExecutionPlan unoptimizedExecutionPlan,
                       NodesToRun nodesToRun,
                       Map<String, Set<String>> unchangedColumns) {
        this.nodeErrors = nodeErrors;
        this.executionPlan = executionPlan;
        this.unoptimizedExecutionPlan = unoptimizedExecutionPlan;
        this.nodesToRun = nodesToRun;
        this.unchangedColumns = unchangedColumns;
    }

    /**
     * Gives back the cache entries the compile prepared, for a compile whose plan is not run (a run
     * gives them back when it ends). Until then a later run would wait for their writes.
     */
    public void releaseCacheOperation() {
        if (executionPlan instanceof ExecutionPlanImpl && ((ExecutionPlanImpl) executionPlan).getCacheOperation() != null) {
            ((ExecutionPlanImpl) executionPlan).getCacheOperation().close();
        }
    }
}

/*
 * Extends compilation results with the frontend context they came from, so code in this package
 * can reach it afterwards; the node errors passed up are read from that context.
 */
package com.vallalor.loom.lang;

import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.lang.backend.NodesToRun;
import com.vallalor.loom.lang.frontend.FrontendContext;

import java.util.Map;
import java.util.Set;

class InternalCompilationResults extends CompilationResults {

    final FrontendContext frontendContext;

    InternalCompilationResults(FrontendContext frontendContext, NodesToRun nodesToRun, Map<String, Set<String>> unchangedColumns) {
        // Plan-less form: both execution plans are passed up as null.
        this(frontendContext, null, null, nodesToRun, unchangedColumns);
    }

    InternalCompilationResults(FrontendContext frontendContext, ExecutionPlan executionPlan, ExecutionPlan unoptimizedExecutionPlan, NodesToRun nodesToRun, Map<String, Set<String>> unchangedColumns) {
        super(frontendContext.getAllNodeErrors(), executionPlan, unoptimizedExecutionPlan, nodesToRun, unchangedColumns);
        this.frontendContext = frontendContext;
    }
}

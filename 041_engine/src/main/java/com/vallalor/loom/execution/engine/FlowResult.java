/*
 * Pairs an optional LoomException with optional node evaluation results from a flow run. Either
 * may be null, and nothing here requires exactly one of them.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.runtime.NodeEvaluationResults;

import javax.annotation.Nullable;

public class FlowResult {
    public final LoomException error;
    public final NodeEvaluationResults nodeResults;

    public FlowResult(@Nullable LoomException error, @Nullable NodeEvaluationResults nodeResults) {
        this.error = error;
        this.nodeResults = nodeResults;
    }
}

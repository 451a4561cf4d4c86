/*
 * Bundles what a flow compilation yields: the flow metadata, the endpoint result, operation
 * timings, per-node user errors and the nodes to run. All of these are public final fields set
 * once by the constructor.
 */
package com.vallalor.loom.execution.engine;

import com.google.common.collect.ListMultimap;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.lang.api.FlowMetadata;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.backend.NodesToRun;

public class LoomCompileResults {
    public final FlowMetadata flowMetadata;
    // A compilation result is either a schema or an error.
    public final LoomCompileEndpointResult loomCompileResult;
    public final FlowOperationTimings timings;
    /**
     * Keyed by node path. A ListMultimap keeps several errors for the same node, in the order they
     * were added.
     */
    public final ListMultimap<NodePath, LangUserException> nodeErrors;
    public final NodesToRun nodesToRun;

    public LoomCompileResults(
          FlowMetadata flowMetadata,
          LoomCompileEndpointResult loomCompileResult,
          FlowOperationTimings timings,
          ListMultimap<NodePath, LangUserException> nodeErrors,
          NodesToRun nodesToRun) {
        this.flowMetadata = flowMetadata;
        this.loomCompileResult = loomCompileResult;
        this.timings = timings;
        this.nodeErrors = nodeErrors;
        this.nodesToRun = nodesToRun;
    }
}

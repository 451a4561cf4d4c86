/*
 * Translates per-node output data into a container's output namespaces by following each output
 * endpoint to its inner node id and namespace.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.fileformat.OutputEndpoint;

import java.util.HashMap;
import java.util.Map;

final class ContainerCompilerUtilities {

    static <T> Map<String, T> innerNsToOuterOutputNs(
        Map<String, OutputEndpoint> namespacesToOutput,
        Map<String,Map<String,T>> outputInfoMap) {
        Map<String, T> retVal = new HashMap<>();

        for (Map.Entry<String, OutputEndpoint> endpointMapping :
            namespacesToOutput.entrySet()) {
            String outputNamespace = endpointMapping.getKey();
            OutputEndpoint endpoint = endpointMapping.getValue();
            // Example: with "out" pointing at (n1, "Default") and input {n1: {"Default": X}}, the
            // result is {"out": X}. If n1 is absent, "out" is left out; if n1 lacks "Default",
            // "out" maps to null.
            Map<String, T> outputForNode = outputInfoMap.get(endpoint.nodeId);
            if (outputForNode != null) {
                T valueForNodeNamespace = outputForNode.get(endpoint.namespace);
                retVal.put(outputNamespace, valueForNodeNamespace);
            }
        }
        return retVal;
    }
}

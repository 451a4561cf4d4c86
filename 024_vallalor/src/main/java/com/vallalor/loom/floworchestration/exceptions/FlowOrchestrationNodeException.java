package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Parent class of exceptions thrown from the Orchestrator that concern a single node. This class saves off the node
 * id and name for logging/displaying later to the end user.
 */
public class FlowOrchestrationNodeException extends FlowOrchestrationException {
    private final String nodeId;
    private final String nodeName;

    /**
     * Node id and name are always the first two message parameters, so any subclass parameters start at index 2.
     */
    public FlowOrchestrationNodeException(@Nonnull ServerStatusInfo serverStatusInfo, String nodeId, String nodeName,
            Object... params) {
        super(serverStatusInfo, consolidateParams(nodeId, nodeName, params));
        this.nodeId = nodeId;
        this.nodeName = nodeName;
    }

    private static Object[] consolidateParams(String nodeId, String nodeName, Object[] params) {
        Object[] consolidatedParams = new Object[params.length + 2];
        consolidatedParams[0] = nodeId;
        consolidatedParams[1] = nodeName;
        System.arraycopy(params, 0, consolidatedParams, 2, params.length);
        return consolidatedParams;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }
}

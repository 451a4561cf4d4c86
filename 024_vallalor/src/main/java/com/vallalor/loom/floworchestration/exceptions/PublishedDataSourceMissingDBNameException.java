package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception reported when a published data source connection does not have a database name.
 *
 */
public class PublishedDataSourceMissingDBNameException extends FlowOrchestrationNodeException {

    private final String connectionId;

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * Arguments go up in the order given: node id, node name, then connection id, which is also
     * stored for getConnectionId.
     */
    public PublishedDataSourceMissingDBNameException(@Nonnull ServerStatusInfo serverStatusInfo, String nodeId,
            String nodeName, String connectionId) {
        super(serverStatusInfo, nodeId, nodeName, connectionId);
        this.connectionId = connectionId;
    }
}

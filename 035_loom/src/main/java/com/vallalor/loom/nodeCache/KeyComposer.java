package com.vallalor.loom.nodeCache;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Map;

/**
 * Full key layouts are "sessionId.connectionIdPartialKey" with a session and
 * "connectionIdPartialKey" without one. Example: session "s1", connection "c7" and partial key
 * "n3-x" give "s1.c7n3-x".
 */
public abstract class KeyComposer {

    // It needs session id to not overwrite nodecache info generated for diff sessions on same Flow
    private final String SESSION_KEY_TEMPLATE = "%s.%s%s";
    /**
     * There is no separator between the connection id and the partial key, and compilePrefix
     * depends on exactly this shape.
     */
    private final String KEY_TEMPLATE = "%s%s";

    abstract protected String compilePartialKey(InputNode inputNode,
                                                Map<String, String> attributesFromConnection,
                                                ParameterScope parameterScope) throws MaestroDocumentException;

    /**
     * Compile the connection to the input node into a cache key
     *
     * @param node the input node
     * @param attributesFromConnection the connection that the input node derives from
     * @return the compiled cache key for the input node
     */
    String compileKey(InputNode node, Map<String, String> attributesFromConnection, FlowEditSession flowEditSession, ParameterScope parameterScope) throws MaestroDocumentException {
        // Without a flow edit session, fall back to the session-less key
        if (flowEditSession == null)    {
            return compileKey(node, attributesFromConnection, parameterScope);
        }
        // connection id is compiled with the partial key of the node to keep keys of different nodes on the
        // same connection apart
        return String.format(SESSION_KEY_TEMPLATE, flowEditSession.getSessionId(), node.getConnectionId(), compilePartialKey(node, attributesFromConnection, parameterScope));
    }

    String compileKey(InputNode node, Map<String, String> attributesFromConnection, ParameterScope parameterScope) throws MaestroDocumentException {
        // connection id is compiled with the partial key of the node to keep keys of different nodes on the
        // same connection apart
        return String.format(KEY_TEMPLATE, node.getConnectionId(), compilePartialKey(node, attributesFromConnection, parameterScope));
    }

    /**
     * Compile the key to a prefix
     *
     * @param connectionId connection id
     * @return the compiled key prefix
     */
    String compilePrefix(String connectionId, FlowEditSession flowEditSession) {
        // Without a flow edit session, fall back to the session-less prefix
        if (flowEditSession == null)    {
            // An empty third argument yields the leading part of every key compileKey builds for
            // the same connection and session: "c7", or "s1.c7" with a session.
            return String.format(KEY_TEMPLATE, connectionId, "");
        }
        return String.format(SESSION_KEY_TEMPLATE, flowEditSession.getSessionId(), connectionId, "");
    }

}

/*
 * Defines the map contract that InputNodeCache uses for each of its six caches, with the in-memory
 * and Redis implementations chosen by its constructor.
 */
package com.vallalor.loom.nodeCache;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Map;

public interface InputNodeMap<V> {

    /**
     * get, put and containsKey take the same four identifying arguments. InputNodeCache's getters
     * treat a null result from get as a miss.
     */
    V get(
            InputNode inputNode,
            Map<String, String> connectionAttributes,
            FlowEditSession flowEditSession,
            ParameterScope parameterScope)
            throws MaestroDocumentException;

    void put(
            InputNode inputNode,
            Map<String, String> connectionAttributes,
            V value,
            FlowEditSession flowEditSession,
            ParameterScope parameterScope)
            throws MaestroDocumentException;

    /**
     * clear and removeConnectionsStartWithConnectionId are scoped by the session, and
     * InputNodeCache calls them on all six maps together.
     */
    void clear(FlowEditSession flowEditSession);

    boolean containsKey(
            InputNode inputNode,
            Map<String, String> connectionAttributes,
            FlowEditSession flowEditSession,
            ParameterScope parameterScope)
            throws MaestroDocumentException;

    void removeConnectionsStartWithConnectionId(
            String connectionId, FlowEditSession flowEditSession);
}

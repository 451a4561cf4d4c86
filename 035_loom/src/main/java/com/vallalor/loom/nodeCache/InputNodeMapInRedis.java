/*
 * Caches one value per input node in Redis, with one hash per flow edit session. The session id
 * selects the hash, and the session-less key from KeyComposer (connection id followed by the
 * node's partial key) names the field. Clearing a session deletes only that session's hash.
 * Removing a connection scans that hash for fields starting with the connection id. Every method
 * resolves the session through getSessionId first, so a null session fails before Redis or key
 * composition is reached.
 */
package com.vallalor.loom.nodeCache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Map;

public class InputNodeMapInRedis<V> implements InputNodeMap<V>  {
    private final KeyComposer keyComposer;
    private final LRUHashInRedis<V> cache; // Hashmap in redis, one hash per flow edit session

    public InputNodeMapInRedis(KeyComposer keyComposer, LRUHashInRedis<V> cache) {
        this.keyComposer = keyComposer;
        this.cache = cache;
    }

    @Override
    public synchronized V get(InputNode inputNode, Map<String, String> attributesFromConnection,
                              FlowEditSession flowEditSession, ParameterScope parameterScope) throws MaestroDocumentException {
        // The session id is left out of the field because it already names the hash.
        return cache.get(getSessionId(flowEditSession), keyComposer.compileKey(inputNode,
                attributesFromConnection, parameterScope));
    }

    @Override
    public synchronized void put(InputNode inputNode, Map<String, String> attributesFromConnection, V value,
                                 FlowEditSession flowEditSession, ParameterScope parameterScope) throws MaestroDocumentException {
        cache.put(getSessionId(flowEditSession), keyComposer.compileKey(inputNode, attributesFromConnection,
                parameterScope), value);
    }

    @Override
    public synchronized void clear(FlowEditSession flowEditSession) {
        // Deletes the whole hash for this session and leaves other sessions' hashes untouched.
        cache.clear(getSessionId(flowEditSession));
    }

    @Override
    public synchronized void removeConnectionsStartWithConnectionId(String connectionId, FlowEditSession flowEditSession) {
        // The connection id is used raw as the field prefix, matching how compileKey starts each
        // field. It is applied as a Redis glob, so '*', '?' or '[' inside the id would widen the
        // match.
        cache.removeFieldStartsWith(getSessionId(flowEditSession), connectionId);
    }

    @Override
    @VisibleForTesting
    public boolean containsKey(InputNode inputNode, Map<String, String> attributesFromConnection,
                               FlowEditSession flowEditSession, ParameterScope parameterScope) throws MaestroDocumentException {
        return cache.containsField(getSessionId(flowEditSession), keyComposer.compileKey(inputNode,
                attributesFromConnection, parameterScope));
    }

    private String getSessionId(FlowEditSession flowEditSession) {
        // Throws NullPointerException with this message when no session is given.
        Preconditions.checkNotNull(flowEditSession, "Flow Edit Session should not be null in Input node Cache");
        return flowEditSession.getSessionId();
    }
}

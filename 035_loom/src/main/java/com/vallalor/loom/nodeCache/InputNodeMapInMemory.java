/*
 * Caches one value per input node in a single shared in-memory LRU map. The KeyComposer turns each
 * node lookup into one string key, and the SimpleLRUMap stores the value. When a flow edit session
 * is given, the key starts with the session id, so sessions share the map but not its entries.
 * Removing by connection works only because keys start with the same session and connection prefix
 * that compilePrefix builds.
 */
package com.vallalor.loom.nodeCache;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Map;

public class InputNodeMapInMemory<V> implements InputNodeMap<V> {

    private final KeyComposer keyComposer;
    private final SimpleLRUMap<V> cache;

    /**
     * @param keyComposer composes the cache key of an input node
     * @param cache Simple LRUMap
     */
    public InputNodeMapInMemory(KeyComposer keyComposer, SimpleLRUMap<V> cache) {
        this.keyComposer = keyComposer;
        this.cache = cache;
    }

    @Override
    public synchronized V get(InputNode inputNode, Map<String, String> attributesFromConnection,
                              FlowEditSession flowEditSession, ParameterScope parameterScope)
            throws MaestroDocumentException {
        // The key is composed before the map is touched, so a MaestroDocumentException from key
        // composition leaves the cache unchanged.
        return cache.get(keyComposer.compileKey(inputNode, attributesFromConnection, flowEditSession, parameterScope));
    }

    @Override
    public synchronized void put(InputNode inputNode, Map<String, String> attributesFromConnection, V value,
                                 FlowEditSession flowEditSession, ParameterScope parameterScope)
            throws MaestroDocumentException {
        cache.put(keyComposer.compileKey(inputNode, attributesFromConnection, flowEditSession, parameterScope), value);
    }

    @Override
    public synchronized void clear(FlowEditSession flowEditSession) {
        // The session argument is not used: every entry of every session in this one map is
        // dropped.
        cache.clear();
    }

    @Override
    @VisibleForTesting
    public boolean containsKey(InputNode inputNode, Map<String, String> attributesFromConnection,
                               FlowEditSession flowEditSession, ParameterScope parameterScope)
            throws MaestroDocumentException {
        // Composes the key exactly as get and put do, so the same arguments reach the same entry.
        return cache.containsKey(keyComposer.compileKey(inputNode, attributesFromConnection, flowEditSession, parameterScope));
    }

    @Override
    public synchronized void removeConnectionsStartWithConnectionId(String connectionId,
                                                                    FlowEditSession flowEditSession) {
        // Matching is a plain string prefix. With a session the prefix is
        // '<sessionId>.<connectionId>'; without one it is the bare connection id. Either way, keys
        // for a longer connection id that begins with this one are removed too.
        cache.removeStartsWith(keyComposer.compilePrefix(connectionId, flowEditSession));
    }

}

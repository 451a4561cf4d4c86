/*
 * Holds six separate caches of values derived from input nodes: field lists, node property maps,
 * detected separators, table lists, connect-to-server results and loaded input nodes. The
 * constructor builds each cache as an InputNodeMap that pairs a key composer with either a Redis
 * hash store, named by its own key template, or an in-memory LRU map. Get and put methods wrap or
 * unwrap values for storage and delegate to the matching map, keyed by the input node, connection
 * attributes, session and parameter scope. removeFromCache and purgeCache apply one operation to
 * all six maps under the instance lock.
 */
package com.vallalor.loom.nodeCache;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.minerva.utils.Table;

import java.util.List;
import java.util.Map;

/**
 * InputNodeCache, a collection of caches for objects derived from input nodes.
 * Each cache is backed either by Redis or by memory.
 */
public class InputNodeCache {
    /**
     * Each template is handed to exactly one Redis store below.
     */
    private static final String INPUTNODE_FIELDS_CACHE_KEY_TEMPLATE =
            "pwa.inputnodecache.fields.%s";
    private static final String INPUTNODE_KEYS_CACHE_KEY_TEMPLATE = "pwa.inputnodecache.keys.%s";
    private static final String INPUTNODE_SEPARATOR_CACHE_KEY_TEMPLATE =
            "pwa.inputnodecache.separator.%s";
    private static final String INPUTNODE_OBJECT_RESULT_KEY_TEMPLATE =
            "pwa.inputnodecache.result.%s";
    private static final String INPUTNODE_OBJECT_UNION_KEY_TEMPLATE =
            "pwa.inputnodecache.union.%s";
    private static final String INPUTNODE_TABLES_CACHE_KEY_TEMPLATE =
            "pwa.inputnodecache.tables.%s";

    /**
     * Field lists are stored wrapped in FieldParameterList and node property maps in
     * NodePropertyMap, so each map holds one concrete value class that matches the Class given to
     * its Redis store.
     */
    private final InputNodeMap<FieldParameterList> cachedFields;
    private final InputNodeMap<NodePropertyMap> cachedKeys;
    private final InputNodeMap<CharParameter> cachedDetectedSeparator;
    /**
     * Tables are stored as TableList and converted to and from the minerva Table list on put and
     * get.
     */
    private final InputNodeMap<TableList> cachedTableList;
    private final InputNodeMap<ConnectToServerResultPresModel> cachedServerResults;
    private final InputNodeMap<InputNode> unionNodeCache;

    /**
     * jedisPool and redisDatabase are read only when useRedis is true, so the in-memory setup may
     * pass null for the pool.
     */
    public InputNodeCache(
            JedisPoolWithLogging jedisPool,
            final int redisDatabase,
            final boolean useRedis) {
        // Both branches must assign all six final fields. Each field gets the same key composer
        // type in either branch, so only the storage changes with the flag.
        if (useRedis) {
            cachedFields =
                    new InputNodeMapInRedis<>(
                            new CacheKeyComposer(),
                            new LRUHashInRedis<>(
                                    jedisPool,
                                    redisDatabase,
                                    INPUTNODE_FIELDS_CACHE_KEY_TEMPLATE,
                                    FieldParameterList.class));

            cachedKeys =
                    new InputNodeMapInRedis<>(
                            new CacheKeyComposer(),
                            new LRUHashInRedis<>(
                                    jedisPool,
                                    redisDatabase,
                                    INPUTNODE_KEYS_CACHE_KEY_TEMPLATE,
                                    NodePropertyMap.class));

            cachedDetectedSeparator =
                    new InputNodeMapInRedis<>(
                            new CacheKeyComposer(),
                            new LRUHashInRedis<>(
                                    jedisPool,
                                    redisDatabase,
                                    INPUTNODE_SEPARATOR_CACHE_KEY_TEMPLATE,
                                    CharParameter.class));

            // Table lists use TablesKeyComposer rather than CacheKeyComposer, so their keys follow
            // a different rule from the field, key and separator maps.
            cachedTableList =
                    new InputNodeMapInRedis<>(
                            new TablesKeyComposer(),
                            new LRUHashInRedis<>(
                                    jedisPool,
                                    redisDatabase,
                                    INPUTNODE_TABLES_CACHE_KEY_TEMPLATE,
                                    TableList.class));

            // Server results use ConnectToServerKeyComposer, whose partial key is built from the
            // connection attributes alone, not from the node's own settings.
            cachedServerResults =
                    new InputNodeMapInRedis<>(
                            new ConnectToServerKeyComposer(),
                            new LRUHashInRedis<>(
                                    jedisPool,
                                    redisDatabase,
                                    INPUTNODE_OBJECT_RESULT_KEY_TEMPLATE,
                                    ConnectToServerResultPresModel.class));

            unionNodeCache =
                    new InputNodeMapInRedis<>(
                            new LoadedInputUnionKeyComposer(),
                            new LRUHashInRedis<>(
                                    jedisPool,
                                    redisDatabase,
                                    INPUTNODE_OBJECT_UNION_KEY_TEMPLATE,
                                    InputNode.class));
        } else {
            // Each in-memory map gets its own new LRUMapInMemory, so no storage is shared between
            // the six caches.
            cachedFields =
                    new InputNodeMapInMemory<>(new CacheKeyComposer(),
                            new LRUMapInMemory<>());
            cachedKeys =
                    new InputNodeMapInMemory<>(new CacheKeyComposer(),
                            new LRUMapInMemory<>());
            cachedDetectedSeparator =
                    new InputNodeMapInMemory<>(new CacheKeyComposer(),
                            new LRUMapInMemory<>());
            cachedTableList =
                    new InputNodeMapInMemory<>(new TablesKeyComposer(),
                            new LRUMapInMemory<>());
            cachedServerResults =
                    new InputNodeMapInMemory<>(new ConnectToServerKeyComposer(),
                            new LRUMapInMemory<>());
            unionNodeCache =
                    new InputNodeMapInMemory<>(new LoadedInputUnionKeyComposer(),
                            new LRUMapInMemory<>());
        }
    }

    /**
     * This method is synchronized on the instance, so the six removals never overlap with
     * purgeCache. Get and put are not synchronized and may interleave with it.
     */
    synchronized void removeFromCache(
            final String connectionId,
            final FlowEditSession flowEditSession) {
        // Every map is given the same connection id and session. A map added to the constructor
        // must also be added here and in purgeCache, or its entries survive these calls.
        cachedFields.removeConnectionsStartWithConnectionId(connectionId, flowEditSession);
        cachedKeys.removeConnectionsStartWithConnectionId(connectionId, flowEditSession);
        cachedDetectedSeparator.removeConnectionsStartWithConnectionId(connectionId,
                flowEditSession);
        cachedTableList.removeConnectionsStartWithConnectionId(connectionId, flowEditSession);
        cachedServerResults.removeConnectionsStartWithConnectionId(connectionId, flowEditSession);
        unionNodeCache.removeConnectionsStartWithConnectionId(connectionId, flowEditSession);
    }

    /**
     * Clears all six maps for the given session only, because the session is passed on to each
     * map's clear.
     */
    synchronized void purgeCache(final FlowEditSession flowEditSession) {
        cachedFields.clear(flowEditSession);
        cachedKeys.clear(flowEditSession);
        cachedDetectedSeparator.clear(flowEditSession);
        cachedTableList.clear(flowEditSession);
        cachedServerResults.clear(flowEditSession);
        unionNodeCache.clear(flowEditSession);
    }

    /**
     * A miss returns null rather than an empty list, so callers must check for null. This is the
     * only public getter here; the rest are reached through InputNodeCacheService in the same
     * package.
     */
    public List<FieldParameter> getFields(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        FieldParameterList fieldParameterList =
                cachedFields.get(
                        inputNode, attributesFromConnection, flowEditSession, parameterScope);
        if (fieldParameterList == null) {
            return null;
        }
        return fieldParameterList.getFieldParameterList();
    }

    void putFields(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final List<FieldParameter> value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        // The list is wrapped fresh on each put, and getFields unwraps it again.
        cachedFields.put(
                inputNode,
                attributesFromConnection,
                new FieldParameterList(value),
                flowEditSession,
                parameterScope);
    }

    /**
     * Returns null on a miss, as getFields does, and unwraps the NodePropertyMap otherwise.
     */
    Map<String, NodeProperty> getKeys(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        NodePropertyMap nodePropertyMap =
                cachedKeys.get(
                        inputNode, attributesFromConnection, flowEditSession, parameterScope);
        if (nodePropertyMap == null) {
            return null;
        }
        return nodePropertyMap.getNodePropertyMap();
    }

    void putKeys(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final Map<String, NodeProperty> value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        cachedKeys.put(
                inputNode,
                attributesFromConnection,
                new NodePropertyMap(value),
                flowEditSession,
                parameterScope);
    }

    CharParameter getDetectedSeparator(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        return cachedDetectedSeparator.get(
                inputNode, attributesFromConnection, flowEditSession, parameterScope);
    }

    void putDetectedSeparator(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final CharParameter value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        cachedDetectedSeparator.put(
                inputNode, attributesFromConnection, value, flowEditSession, parameterScope);
    }

    /**
     * Takes a LoadInputUnion rather than any InputNode. The stored TableList is converted back
     * with toMinervaTableList on each hit, and null means a miss.
     */
    List<Table> getTableList(
            final LoadInputUnion inputUnion,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        TableList tableList =
                cachedTableList.get(
                        inputUnion, attributesFromConnection, flowEditSession, parameterScope);
        if (tableList == null) {
            return null;
        }
        return tableList.toMinervaTableList();
    }

    void putTableList(
            final LoadInputUnion inputUnion,
            final Map<String, String> attributesFromConnection,
            final List<Table> value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        // Conversion happens before storing, so the map never holds minerva Table objects
        // directly.
        TableList tableList = TableList.fromMinervaTableList(value);
        cachedTableList.put(
                inputUnion, attributesFromConnection, tableList, flowEditSession, parameterScope);
    }

    /**
     * The parameter is typed as LoadExcelInputUnion, matching the check in
     * ConnectToServerKeyComposer, which this map was built with.
     */
    ConnectToServerResultPresModel getConnectToServerResults(
            final LoadExcelInputUnion excelInputUnion,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        return cachedServerResults.get(
                (InputNode) excelInputUnion, attributesFromConnection, flowEditSession, parameterScope);
    }

    void putConnectToServerResults(
            final LoadExcelInputUnion excelInputUnion,
            final Map<String, String> attributesFromConnection,
            final ConnectToServerResultPresModel value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        cachedServerResults.put(
                (InputNode) excelInputUnion,
                attributesFromConnection,
                value,
                flowEditSession,
                parameterScope);
    }

    /**
     * Retrieve InputNode object from cache.
     */
    InputNode getLoadedInputNode(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        return unionNodeCache.get(
                inputNode, attributesFromConnection, flowEditSession, parameterScope);
    }

    /**
     * Add InputNode object to cache.
     */
    void putLoadedInputNode(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final InputNode value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        unionNodeCache.put(inputNode, attributesFromConnection, value, flowEditSession, parameterScope);
    }
}

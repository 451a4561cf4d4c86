/*
 * Gives static access to one process-wide InputNodeCache held in a volatile field. Every method
 * calls init first and then forwards its arguments unchanged to the same-named method of the held
 * cache. Most of those methods are package-private, so this class is how code outside the package
 * reaches them. A cache installed with setInputNodeCache takes effect for all later calls, whether
 * it is set before or after first use.
 */
package com.vallalor.loom.nodeCache;

import com.vallalor.loom.common.FlowEditSession;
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
 * InputNodeCacheService, static access to a shared InputNodeCache.
 * Without an explicitly set cache, an in-memory one is created on first use.
 */
public class InputNodeCacheService {
    /**
     * The field is volatile, so a cache set or created by one thread is seen by the others without
     * each read taking the class lock.
     */
    private static volatile InputNodeCache inputNodeCache;

    /**
     * This method is neither synchronized nor checked. A null argument makes the next init create
     * a fresh in-memory cache, and replacing an in-memory cache leaves its entries behind with the
     * old instance.
     */
    public static void setInputNodeCache(final InputNodeCache inputNodeCache) {
        InputNodeCacheService.inputNodeCache = inputNodeCache;
    }

    /**
     * The null check and the creation happen under the same class lock, so concurrent first calls
     * create only one cache. Every caller takes the lock, even after the cache exists.
     */
    private static synchronized void init() {
        if (inputNodeCache == null) {
            // The database number is passed, but the InputNodeCache constructor reads it only when
            // Redis is used, which it is not here; the pool is null for the same reason.
            int redisDatabase = 1;
            inputNodeCache = new InputNodeCache(null, redisDatabase, false);
        }
    }

    /**
     * static synchronized takes the class lock, which init also takes. The lock is reentrant, so
     * the inner init call does not block, and removal, purge and cache creation never overlap.
     */
    public static synchronized void removeFromCache(final String connectionId, final FlowEditSession flowEditSession) {
        init();
        inputNodeCache.removeFromCache(connectionId, flowEditSession);
    }

    public static synchronized void purgeCache(final FlowEditSession flowEditSession) {
        init();
        inputNodeCache.purgeCache(flowEditSession);
    }

    /**
     * Get and put methods take no lock beyond init. They use whatever cache the volatile field
     * holds when it is read after init returns.
     */
    public static List<FieldParameter> getFields(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        // Returns null on a cache miss, as InputNodeCache.getFields does.
        return inputNodeCache.getFields(
                inputNode, attributesFromConnection, flowEditSession, parameterScope);
    }

    public static void putFields(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final List<FieldParameter> value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        inputNodeCache.putFields(
                inputNode, attributesFromConnection, value, flowEditSession, parameterScope);
    }

    public static Map<String, NodeProperty> getKeys(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        return inputNodeCache.getKeys(
                inputNode, attributesFromConnection, flowEditSession, parameterScope);
    }

    public static void putKeys(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final Map<String, NodeProperty> value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        inputNodeCache.putKeys(
                inputNode, attributesFromConnection, value, flowEditSession, parameterScope);
    }

    public static CharParameter getDetectedSeparator(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        return inputNodeCache.getDetectedSeparator(
                inputNode, attributesFromConnection, flowEditSession, parameterScope);
    }

    public static void putDetectedSeparator(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final CharParameter value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        inputNodeCache.putDetectedSeparator(
                inputNode, attributesFromConnection, value, flowEditSession, parameterScope);
    }

    public static List<Table> getTableList(
            final LoadInputUnion inputUnion,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        return inputNodeCache.getTableList(
                inputUnion, attributesFromConnection, flowEditSession, parameterScope);
    }

    public static void putTableList(
            final LoadInputUnion inputUnion,
            final Map<String, String> attributesFromConnection,
            final List<Table> value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        inputNodeCache.putTableList(
                inputUnion, attributesFromConnection, value, flowEditSession, parameterScope);
    }

    /**
     * Only Excel load unions are accepted here, as the key composer behind this cache requires.
     */
    public static ConnectToServerResultPresModel getConnectToServerResults(
            final LoadExcelInputUnion excelInputUnion,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        return inputNodeCache.getConnectToServerResults(
                excelInputUnion, attributesFromConnection, flowEditSession, parameterScope);
    }

    public static void putConnectToServerResults(
            final LoadExcelInputUnion excelInputUnion,
            final Map<String, String> attributesFromConnection,
            final ConnectToServerResultPresModel value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        inputNodeCache.putConnectToServerResults(
                excelInputUnion,
                attributesFromConnection,
                value,
                flowEditSession,
                parameterScope);
    }

    /**
     * Retrieve InputNode object from cache.
     */
    public static InputNode getLoadedInputNode(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        return inputNodeCache.getLoadedInputNode(
                inputNode, attributesFromConnection, flowEditSession, parameterScope);
    }

    /**
     * Add InputNode object to cache.
     */
    public static void putLoadedInputNode(
            final InputNode inputNode,
            final Map<String, String> attributesFromConnection,
            final InputNode value,
            final FlowEditSession flowEditSession,
            final ParameterScope parameterScope)
            throws MaestroDocumentException {
        init();
        inputNodeCache.putLoadedInputNode(
                inputNode, attributesFromConnection, value, flowEditSession, parameterScope);
    }
}

package com.vallalor.loom.lang.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.arrow.vector.VectorSchemaRoot;
import org.slf4j.MDC;

/**
 * Helper class to track {@link VectorSchemaRoot} objects per request. The map ensures generated
 * arrow buffers are stored so they can be cleaned at the end of each request.
 */
public class ArrowManager {
    // Stores VectorSchemaRoot objects generated for each unique request identified by requestId
    private static final ConcurrentMap<String, Set<VectorSchemaRoot>> requestToVSRMap =
            new ConcurrentHashMap<>();

    private ArrowManager() {}

    public static int getRequestToVSRMapSize() {
        return requestToVSRMap.size();
    }

    /**
     * Throws NullPointerException when nothing was ever added under key.
     */
    public static int getRequestVSRMapSize(String key) {
        return requestToVSRMap.get(key).size();
    }

    /**
     * The first root for a request creates a concurrent set; adding the same root twice keeps a
     * single entry.
     */
    public static void addVSRToMap(String key, VectorSchemaRoot dataClone) {
        requestToVSRMap
                .computeIfAbsent(key, requestId -> ConcurrentHashMap.newKeySet())
                .add(dataClone);
    }

    /**
     * Closes only the roots stored under the current thread's MDC "requestId"; roots under other
     * keys stay open.
     */
    public static void closeVSR() {
        String key = MDC.get("requestId");
        Set<VectorSchemaRoot> roots = key == null ? null : requestToVSRMap.remove(key);
        if (roots != null) {
            // The set leaves the map before its roots are closed, so a later call for the same
            // request finds nothing.
            roots
                    .stream()
                    .forEach(
                            v -> {
                                v.clear();
                                v.close();
                            });
        }
    }
}

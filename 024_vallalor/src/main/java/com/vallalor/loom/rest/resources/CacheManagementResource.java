/*
 * Lets clients inspect and evict materialized cache entries under /api/caches, registered only
 * when EnableCacheManagementCondition matches. DELETE removes a key from both the entity cache and
 * the materialization cache within the current flow edit session. GET reports the total cache size
 * and a status for each cached entry, keyed by its hash. PrepAppContext is needed only for
 * removal.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.rest.api.caches.CacheEntryStatus;
import com.vallalor.loom.rest.api.caches.CacheStatusResponse;
import com.vallalor.loom.rest.spring.EnableCacheManagementCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "caches", description = "Caches API")
@RequestMapping("/api/caches")
@RestController
@Conditional(EnableCacheManagementCondition.class)
public class CacheManagementResource {

    /**
     * Fixed at construction, so both handlers always work against the same manager instance.
     */
    private final CachingMaterializationManager cachingMaterializationManager;
    private final PrepAppContext prepAppContext;

    @Autowired
    public CacheManagementResource(
            @Nonnull CachingMaterializationManager materializationManager, PrepAppContext prepAppContext) {
        this.cachingMaterializationManager = materializationManager;
        this.prepAppContext = prepAppContext;
    }

    @Timed
    @Operation(summary = "removeCacheEntry", operationId = "removeCacheEntry")
    @RequestMapping(value = "/{entryKey}", method = RequestMethod.DELETE)
    @Instrumented("removeCacheEntry")
    public ResponseEntity<?> removeCacheEntry(@PathVariable("entryKey") String entryKey) {
        try {
            // Looked up on each request, so the removal applies to whichever session is active
            // when the call arrives.
            FlowEditSession flowEditSession = prepAppContext.getFlowEditSession();
            // Both removals always run and their results are only combined afterwards, so a key
            // present in just one of the caches is still cleared from it.
            boolean removedEntityCache =
                    cachingMaterializationManager.getEntityCache().remove(entryKey, flowEditSession);
            boolean removedCacheEntry = cachingMaterializationManager.removeCacheEntry(entryKey, flowEditSession);

            // Answers 200 if either cache held the key; for example, a key found only in the
            // entity cache gives true || false and therefore OK. Answers 404 only when neither
            // cache had it.
            if (removedCacheEntry || removedEntityCache) {
                return ResponseEntity.status(HttpStatus.OK).body(null);
            }

            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(null);
        } catch (RuntimeException ex) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(null);
        }
    }

    @Timed
    @Operation(summary = "getCacheStatus", operationId = "getCacheStatus")
    @RequestMapping(method = RequestMethod.GET)
    @Instrumented("getCacheStatus")
    public CacheStatusResponse getCacheStatus() {

        // Size and entries are read in two separate calls, so if the cache changes between them
        // the count may not match the map.
        long cacheSize = cachingMaterializationManager.getCacheSize();

        // Collectors.toMap throws IllegalStateException if two entries share a hash, and unlike
        // removal this method catches nothing, so such an error reaches Spring's default handling.
        Map<String, CacheEntryStatus> cacheEntryStatusMap =
                cachingMaterializationManager.getCacheEntries().stream()
                        .collect(Collectors.toMap(e -> e.getHash(), e -> new CacheEntryStatus(e)));
        return new CacheStatusResponse().setCacheSize(cacheSize).setCacheEntryStatuses(cacheEntryStatusMap);
    }
}

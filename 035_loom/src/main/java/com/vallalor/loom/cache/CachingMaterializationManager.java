/*
 * Coordinates cache entries for materialized nodes: it hands out tracked cache operations and
 * forwards the fill lifecycle (prepare, start, complete or fail, wait, done) to a
 * MaterializationCache keyed by database name and node hash. Most methods synchronize on the
 * manager, so a lookup and the state, size and counter changes that follow it happen as one step;
 * waitForCacheWrite and hasWrittenEntry do not lock. The write methods require an existing entry,
 * so prepareNewCacheEntry has to run before startCacheWrite, completeCacheWrite, failCacheWrite or
 * waitForCacheWrite for the same request. The constructor also hands the cache to the static
 * CacheFactory setter.
 */
package com.vallalor.loom.cache;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.cache.policy.ConstantScoreCachePolicy;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.backend.TempDbProvider;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CachingMaterializationManager implements MaterializationManager {

    private StructuredLogger structuredLogger;
    /**
     * Holds the entries, the running size and the hit, miss, eviction and recreation counters;
     * every size and counter update in this class goes through it.
     */
    private final MaterializationCache materializationCache;
    /**
     * Operations begun and not yet ended; this ArrayList is touched only inside synchronized
     * methods.
     */
    private final List<CacheOperation> cacheOperations;
    private final EntityCache entityCache;
    private final TempDbProvider tempDbProvider;

    @VisibleForTesting
    public CachingMaterializationManager(TempDbProvider tempDbProvider) {
        // Test setup with in-memory caches and a constant-score policy built with 0.
        this(tempDbProvider, new MaterializationCacheInMemory(new ConstantScoreCachePolicy(0)), new EntityCacheInMemory());
    }

    public CachingMaterializationManager(TempDbProvider tempDbProvider, MaterializationCache materializationCache, EntityCache entityCache) {
        // Runs on every construction, so creating a second manager passes that manager's cache to
        // the static setter as well.
        CacheFactory.setMaterializationCache(materializationCache);
        this.tempDbProvider = tempDbProvider;
        this.structuredLogger = StructuredLogger.getLogger(getClass());
        this.materializationCache = materializationCache;
        this.cacheOperations = new ArrayList<>();
        this.entityCache = entityCache;
    }

    @VisibleForTesting
    public synchronized int clear() {
        cacheOperations.clear();
        AtomicInteger numberOfEntriesRemaining = new AtomicInteger(0);
        // A failed drop is logged and skipped, so one bad table does not stop the remaining drops
        // or the final clear of the cache.
        materializationCache.getValues().forEach(e -> {
            try {
                // Passes a null session, unlike removeCacheEntry, which passes the caller's
                // session.
                materializationCache.dropBackingTable(e.getHash(), null);
            }catch(RuntimeException ex){
                structuredLogger.warn(EventType.fromString("cache-manager-clear-failure"),
                        StructuredLogAttributeMap.of("msg", "Failed to delete backing table of cache entry",
                                "err", ex, "hash", e.getHash()));
            }
        });
        materializationCache.clear();
        return numberOfEntriesRemaining.get();
    }

    /**
     * Removes the cache entry for this flow hash and drops its backing table.
     */
    public synchronized boolean removeCacheEntry(String flowHash, FlowEditSession flowEditSession) throws RuntimeException {
        boolean res = false;
        // A null session leads to a lookup with a null database name.
        String currentSessionDbName = flowEditSession != null ? flowEditSession.getCurrentSessionDbName() : null;
        if (materializationCache.get(currentSessionDbName, flowHash) != null) {
            CacheEntryImmutable entry = materializationCache.get(currentSessionDbName, flowHash);
            try {
                // The table is dropped before the entry is removed; if the drop throws, the
                // exception is rethrown after logging, so the entry, cache size and eviction count
                // stay as they were.
                materializationCache.dropBackingTable(flowHash, flowEditSession);
            }catch(RuntimeException ex){
                structuredLogger.warn(EventType.fromString("cache-manager-remove-entry-failure"),
                        StructuredLogAttributeMap.of("msg", "Failed to delete backing table of cache entry",
                                "hash", flowHash));
                throw ex;
            }
            materializationCache.remove(currentSessionDbName, flowHash);
            // Subtracts the size recorded when the fill completed, keeping the running total in
            // step; for example a 4096-byte entry in a 10000-byte total leaves 5904.
            materializationCache.addCacheSize(-entry.getApproximateSize());
            materializationCache.incrementCacheEvicted();
            res = true;
        } else {
            // A missing entry is reported by logging an error and returning false rather than by
            // throwing.
            structuredLogger.error(EventType.fromString("cache-manager-remove-entry-failure"),
                    StructuredLogAttributeMap.of("msg", "Cache entry does not exist", "hash", flowHash));
        }
        return res;
    }

    public MaterializationCache getMaterializationCache() {
        return materializationCache;
    }

    @VisibleForTesting
    public List<CacheEntryImmutable> getCacheEntries() {
        return materializationCache.getValues();
    }

    @VisibleForTesting
    synchronized List<CacheOperation> getCacheOperations() {
        // Returns a copy, so callers can iterate without holding the manager lock while operations
        // begin or end.
        return new ArrayList<>(cacheOperations);
    }

    @Override
    public synchronized CacheOperation beginOperation(String dbName) {
        // The operation is built with this manager and the database name and stays in the list
        // until endOperation.
        CacheOperation cacheOperation = new CacheOperationImpl(this, dbName);
        cacheOperations.add(cacheOperation);
        structuredLogger.debug(EventType.fromString("cache-manager-operation-begin"), StructuredLogAttributeMap.of("id", cacheOperation.getOperationId()));
        return cacheOperation;
    }

    synchronized void endOperation(CacheOperation cacheOperation) {
        // Throws IllegalStateException for an operation that was never begun here or was already
        // ended; contains and remove both rely on the operation's equals.
        checkState(cacheOperations.contains(cacheOperation));
        structuredLogger.debug(EventType.fromString("cache-manager-operation-end"), StructuredLogAttributeMap.of("id", cacheOperation.getOperationId()));
        cacheOperations.remove(cacheOperation);
    }

    synchronized boolean startCacheWrite(CacheRequest cacheRequest) {
        checkNotNull(cacheRequest);
        // This lookup also counts a hit, so write calls move the hit counter too; a missing entry
        // throws NullPointerException on the next line.
        CacheEntryImmutable inUseEntry = findEntry(cacheRequest);
        checkNotNull(inUseEntry);
        // Whether the caller gets the fill is decided by the cache; both outcomes are only logged
        // here.
        boolean result = materializationCache.startWrite(cacheRequest.getDbName(), cacheRequest.getNodeHash());
        if (result) {
            structuredLogger
                    .debug(EventType.fromString("cache-manager-write-granted"), StructuredLogAttributeMap.of("hash", cacheRequest.getNodeHash()));
        } else {
            structuredLogger
                    .debug(EventType.fromString("cache-manager-write-refused"), StructuredLogAttributeMap.of("hash", cacheRequest.getNodeHash()));
        }
        return result;
    }

    synchronized boolean completeCacheWrite(CacheRequest cacheRequest, long tableSize) {
        checkNotNull(cacheRequest);
        CacheEntryImmutable inUseEntry = findEntry(cacheRequest);
        checkNotNull(inUseEntry);
        // Only a successful completion adds tableSize to the running size, so a rejected
        // completion never inflates it; removeCacheEntry later subtracts the entry's approximate
        // size.
        boolean success = materializationCache.completeWrite(cacheRequest.getDbName(), cacheRequest.getNodeHash(), tableSize);
        if (!success) {
            return false;
        }
        materializationCache.addCacheSize(tableSize);
        return success;
    }

    synchronized void failCacheWrite(CacheRequest cacheRequest) {
        checkNotNull(cacheRequest);
        CacheEntryImmutable inUseEntry = findEntry(cacheRequest);
        checkNotNull(inUseEntry);
        // The boolean result of failWrite is not used.
        materializationCache.failWrite(cacheRequest.getDbName(), cacheRequest.getNodeHash());
    }

    /**
     * Left unsynchronized: if waitForWrite blocks, holding the manager lock here would keep the
     * writer out of completeCacheWrite and failCacheWrite.
     */
    boolean waitForCacheWrite(CacheRequest cacheRequest) {
        structuredLogger
                .debug(EventType.fromString("cache-manager-write-wait"), StructuredLogAttributeMap.of("hash", cacheRequest.getNodeHash()));
        checkNotNull(cacheRequest);
        CacheEntryImmutable cacheEntryImmutable = findEntry(cacheRequest);
        checkNotNull(cacheEntryImmutable);
        return materializationCache.waitForWrite(cacheRequest.getDbName(), cacheRequest.getNodeHash());
    }

    /**
     * Every call counts exactly one hit or one miss, whichever method uses it.
     */
    private CacheEntryImmutable findEntry(CacheRequest cacheRequest) {

        CacheEntryImmutable res = materializationCache.get(cacheRequest.getDbName(), cacheRequest.getNodeHash());
        if (res == null) {
            materializationCache.incrementCacheMiss();
        } else {
            materializationCache.incrementCacheHit();
        }
        return res;
    }

    @Override
    public boolean hasWrittenEntry(CacheRequest request) {
        CacheEntryImmutable entry = findEntry(request);
        // True only for an existing entry that reports full; without the lock, the state may
        // change right after the check.
        return entry != null && entry.isFull();
    }

    /**
     * Returns the cache entry if it is still in cache.
     *
     * @return the cache entry or null.
     */
    public synchronized CacheEntryImmutable getCachedResult(CacheRequest cacheRequest) {
        // We may not have the entry

        structuredLogger
                .debug(EventType.fromString("cache-manager-get-cache"), StructuredLogAttributeMap.of("NodeHash", cacheRequest.getNodeHash()));
        // Does its own lookup instead of using findEntry, so exactly one hit or one miss is
        // counted on each path below.
        CacheEntryImmutable cacheEntryImmutable = materializationCache.get(cacheRequest.getDbName(), cacheRequest.getNodeHash());
        if (cacheEntryImmutable == null) {
            structuredLogger
                    .debug(EventType.fromString("cache-manager-cache-miss"), StructuredLogAttributeMap.of("reason", "No cache entry", "hash", cacheRequest.getNodeHash()));
            materializationCache.incrementCacheMiss();
            return null;
        }else{
            //verify if the backing table exists
            try {
                // The repeated get acts as the backing-table check: an IllegalStateException from
                // it is counted as a miss and yields null.
                cacheEntryImmutable = materializationCache.get(cacheRequest.getDbName(), cacheRequest.getNodeHash());
            } catch(IllegalStateException ex) {
                //if not, return null
                structuredLogger.debug(EventType.fromString("cache-manager-cache-miss"), StructuredLogAttributeMap.of("reason", "No backing table", "hash", cacheRequest.getNodeHash()));
                materializationCache.incrementCacheMiss();
                return null;
            }
        }
        structuredLogger.debug(EventType.fromString("cache-manager-cache-hit"), StructuredLogAttributeMap.of("hash", cacheRequest.getNodeHash()));
        materializationCache.incrementCacheHit();
        return cacheEntryImmutable;
    }

    public synchronized void doneUsing(CacheRequest cacheRequest) {
        checkNotNull(cacheRequest);
        CacheEntryImmutable cacheEntryImmutable = findEntry(cacheRequest);
        // An unknown request is a no-op apart from the miss counted by findEntry.
        if (cacheEntryImmutable == null) {
            return;
        }
        // Only an entry still not started and with approximate size 0 is removed; filled, failed
        // or sized entries are kept.
        if (cacheEntryImmutable.isNotStarted() && cacheEntryImmutable.getApproximateSize() == 0) {
            materializationCache.remove(cacheRequest.getDbName(), cacheRequest.getNodeHash());
            structuredLogger.debug(EventType.fromString("cache-manager-done-using"), StructuredLogAttributeMap
                    .of("msg", "Non-materialized cache entry is removed", "hash", cacheRequest.getNodeHash()));
        }
    }

    public synchronized CacheEntryImmutable prepareNewCacheEntry(CacheRequest cacheRequest, LogicalModel logicalModel,
            String cacheOperationId) {

        checkNotNull(logicalModel);
        checkNotNull(cacheRequest);

        CacheEntryImmutable cacheEntryImmutable = findEntry(cacheRequest);
        // An existing entry is reset to not started and the same object is returned, with no new
        // put and no recreation count.
        if (cacheEntryImmutable != null) {
            structuredLogger.debug(EventType.fromString("cache-manager-entry-already-exists"),
                    StructuredLogAttributeMap.of("hash", cacheRequest.getNodeHash()));
            materializationCache.setNotStarted(cacheRequest.getDbName(), cacheRequest.getNodeHash());
            return cacheEntryImmutable;
        }
        structuredLogger.debug(EventType.fromString("cache-manager-new-entry"),
                StructuredLogAttributeMap.of("hash", cacheRequest.getNodeHash(), "id", cacheOperationId));
        // A new entry starts from the node hash alone; it is stored under the request's database
        // name and counted as recreated.
        cacheEntryImmutable = new CacheEntryImmutable(cacheRequest.getNodeHash());
        materializationCache.put(cacheRequest.getDbName(), cacheRequest.getNodeHash(), cacheEntryImmutable);
        materializationCache.incrementCacheRecreated(cacheRequest.getNodeHash());
        return cacheEntryImmutable;
    }

    public long getCacheSize() {
        return materializationCache.getCacheSize();
    }

    public EntityCache getEntityCache() {
        return this.entityCache;
    }
    public TempDbProvider getTempDbProvider() {
        return tempDbProvider;
    }

    @VisibleForTesting
    long getCacheEvicted() {
        return materializationCache.getCacheEvicted();
    }


    @VisibleForTesting
    long getCacheRecreated() {
        return materializationCache.getCacheRecreated();
    }

    @VisibleForTesting
    int getTombstoneCacheEntryKeySetSize() {
        return materializationCache.getTombstoneCacheEntryKeySetSize();
    }
}

/*
 * Exercises the in-memory materialization cache through a caching manager: two operations racing
 * for one table, a failed write that releases its waiters, and least-recently-used eviction with
 * tombstones. Every test follows the same call order, preparing an entry, starting the write, then
 * completing or failing it.
 */
package com.vallalor.loom.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.cache.policy.LruCachePolicy;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.backend.HyperTempDbProvider;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class MaterializationCacheInMemoryTest {
    /**
     * One model is used for every entry; only the hash and the database vary between requests.
     */
    private static final LogicalModel MODEL = new LogicalModel(new PhysicalEntityBuilder()
            .setName("orders")
            .putField("id", new PhysicalField("id", "integer", null, false, null, "node1", "id", "orders", "node1", 0,
                    ImmutableMap.of(), false))
            .setAssociatedNodeIds(List.of("node1"))
            .build());

    private final MaterializationCacheInMemory cache =
            new MaterializationCacheInMemory(new LruCachePolicy(150, 0, 0, false, true));
    private final CachingMaterializationManager manager =
            new CachingMaterializationManager(HyperTempDbProvider.INSTANCE, cache, new EntityCacheInMemory());

    /**
     * Each request is keyed by its hash within database db and is prepared before any
     * startCacheWrite call in these tests.
     */
    private CacheRequest prepare(CacheOperation operation, String hash) {
        CacheRequest request = new CacheRequest(hash, "db");
        operation.prepareNewCacheEntry(request, MODEL, MaterializationLevel.ephemerallyWritten);
        return request;
    }

    @Test
    void oneOperationWritesATableWhileAnotherWaitsForIt() throws Exception {
        CacheOperation writer = manager.beginOperation("db");
        CacheOperation reader = manager.beginOperation("db");
        CacheRequest request = prepare(writer, "h1");

        assertTrue(writer.startCacheWrite(request));
        // The second caller for the same request is refused the write and instead waits for the
        // first.
        assertFalse(reader.startCacheWrite(request));
        // The wait runs on another thread so this thread can complete the write it depends on; the
        // checked exception is rewrapped because a Supplier cannot throw it.
        CompletableFuture<Boolean> waited = CompletableFuture.supplyAsync(() -> {
            try {
                return reader.waitForCacheWrite(request);
            } catch (InputNodeFailureException e) {
                throw new IllegalStateException(e);
            }
        });
        // Completing with size 100 both releases the waiter and adds 100 to the cache size.
        assertTrue(writer.completeCacheWrite(request, 100));

        assertTrue(waited.get());
        assertTrue(manager.hasWrittenEntry(request));
        assertEquals(100, manager.getCacheSize());
    }

    @Test
    void aFailedWriteFailsTheWaitersAndMayBeRetried() {
        CacheOperation writer = manager.beginOperation("db");
        CacheOperation reader = manager.beginOperation("db");
        CacheRequest request = prepare(writer, "h1");
        writer.startCacheWrite(request);
        reader.startCacheWrite(request);

        writer.failCacheWrite(request);

        // The waiter sees the writer's failure, and the request is free again, so a fresh
        // operation wins the next start.
        assertThrows(InputNodeFailureException.class, () -> reader.waitForCacheWrite(request));
        assertTrue(manager.beginOperation("db").startCacheWrite(request));
    }

    @Test
    void evictionDropsTheLeastRecentlyUsedTablesUntilTheCacheFits() {
        CacheOperation operation = manager.beginOperation("db");
        for (String hash : List.of("old", "new")) {
            CacheRequest request = prepare(operation, hash);
            operation.startCacheWrite(request);
            operation.completeCacheWrite(request, 100);
        }
        // Reading new after both writes leaves old as the less recently used of the two 100-sized
        // tables, 200 in total.
        cache.get("db", "new");

        cache.evict();

        assertNull(cache.get("db", "old"));
        assertTrue(cache.get("db", "new").isFull());
        assertEquals(100, cache.getCacheSize());
        // Eviction removes old only, leaving size 100 and one tombstone for its key; preparing old
        // again then counts one recreation.
        assertEquals(1, cache.getTombstoneCacheEntryKeySetSize());
        prepare(manager.beginOperation("db"), "old");
        assertEquals(1, cache.getCacheRecreated());
    }
}

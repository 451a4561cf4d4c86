/*
 * Keeps cache entries in a concurrent map keyed by temp database name and node hash, and
 * coordinates filling each entry's temp table with two latches per entry: a start latch that opens
 * once a writer claims the entry, and an outstanding-writes latch that opens when that writer
 * completes or fails. startWrite, failWrite, completeWrite, setNotStarted, clear and evict
 * synchronize on the cache, so an entry's state changes happen one at a time, while waitForWrite
 * blocks without holding that lock. The size counter changes only through addCacheSize, evict and
 * clear; put and remove leave it as it is. Evicted hashes are kept as tombstones, so a later
 * re-creation of the same hash is counted once.
 */
package com.vallalor.loom.cache;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.cache.policy.CachePolicy;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeApi.NativeApiSingleton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The materialization cache of one process: entries by temp database and node hash, with the write
 * of each entry's temp table coordinated through latches (one writer fills it, the others wait).
 * When the policy enables eviction, a timer drops the tables of the lowest-scored full entries
 * while the cache is over its size limit (leaving a tombstone of the hash when the policy says so).
 */
public class MaterializationCacheInMemory implements MaterializationCache {
    private static final Logger logger = LoggerFactory.getLogger(MaterializationCacheInMemory.class);
    /** The schema of the temp tables; each table is named "tmp-" and the node hash. */
    private static final String TEMP_TABLE_SCHEMA = "Extract";

    private final CachePolicy cachePolicy;
    /**
     * A concurrent map, so get, put, remove and waitForWrite can run without the cache lock that
     * the state-changing methods take.
     */
    private final Map<Key, CacheEntry> entries = new ConcurrentHashMap<>();
    /**
     * Hashes of evicted entries; incrementCacheRecreated removes each one the first time it sees
     * it, so one eviction yields at most one recreated count.
     */
    private final Set<String> tombstones = ConcurrentHashMap.newKeySet();
    /**
     * Sum of the sizes callers report through addCacheSize, minus the approximate sizes of evicted
     * entries; evict compares it with the policy's size limit.
     */
    private final AtomicLong cacheSize = new AtomicLong();
    /**
     * The increment methods bump these counters; evict also bumps cacheEvicted directly.
     */
    private final AtomicLong cacheMiss = new AtomicLong();
    private final AtomicLong cacheHit = new AtomicLong();
    private final AtomicLong cacheEvicted = new AtomicLong();
    private final AtomicLong cacheRecreated = new AtomicLong();

    /**
     * The eviction timer exists only when the policy enables eviction; otherwise the cache grows
     * without bound and evict runs only when called directly.
     */
    public MaterializationCacheInMemory(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        if (cachePolicy.isCacheEvictionEnabled()) {
            // A daemon timer thread, so a pending eviction run does not keep the JVM alive.
            Timer timer = new Timer(cachePolicy.getCacheEvictionTimerName(), true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    evict();
                }
            }, cachePolicy.getScheduleDelay(), cachePolicy.getSchedulePeriod());
        }
    }

    @Override
    public CacheEntryImmutable get(String dbName, String nodeHash) {
        CacheEntry entry = entries.get(new Key(dbName, nodeHash));
        if (entry == null) {
            return null;
        }
        // Stamps the live entry with the access time in nanoseconds before the snapshot is built,
        // so the returned CacheEntryImmutable already carries this use.
        entry.setLastAddRefTime(System.nanoTime());
        return new CacheEntryImmutable(entry);
    }

    @Override
    public void put(String dbName, String nodeHash, CacheEntryImmutable cacheEntry) {
        // Replaces any entry already stored under the same key with a new CacheEntry built from
        // the snapshot.
        entries.put(new Key(dbName, nodeHash), new CacheEntry(cacheEntry));
    }

    @Override
    public void remove(String dbName, String nodeHash) {
        CacheEntry entry = entries.remove(new Key(dbName, nodeHash));
        // Releasing the removed entry's latches wakes threads blocked in waitForWrite on it; they
        // then return the detached entry's isFull.
        if (entry != null) {
            release(entry);
        }
    }

    @Override
    public long getCacheSize() {
        return cacheSize.get();
    }

    @Override
    public void addCacheSize(long size) {
        cacheSize.addAndGet(size);
    }

    @Override
    public void incrementCacheMiss() {
        cacheMiss.incrementAndGet();
    }

    @Override
    public void incrementCacheHit() {
        cacheHit.incrementAndGet();
    }

    @Override
    public void incrementCacheEvicted() {
        cacheEvicted.incrementAndGet();
    }

    @Override
    public void incrementCacheRecreated(String hash) {
        // Only a hash that was evicted before counts as recreated.
        if (tombstones.remove(hash)) {
            cacheRecreated.incrementAndGet();
        }
    }

    @Override
    public void dropBackingTable(String hash, FlowEditSession flowEditSession) {
        // The table is "tmp-" plus the hash in the Extract schema; evict passes a null session
        // here.
        NativeApiSingleton.getInstance().dropTable(flowEditSession, TEMP_TABLE_SCHEMA, "tmp-" + hash);
    }

    @Override
    public synchronized boolean startWrite(String dbName, String nodeHash) {
        CacheEntry entry = entries.get(new Key(dbName, nodeHash));
        // A FAILED or NOT_STARTED entry can be claimed again, so a failed write can be retried by
        // the next caller.
        if (entry == null || entry.isBeingFilled() || entry.isFull()) {
            return false;
        }
        // Counts every claim, including retries after a failure.
        entry.incrementNumberOfWriteAttempts();
        entry.setCacheState(CacheState.BEING_FILLED);
        entry.setStartFillTime(System.nanoTime());
        // The outstanding-writes latch is installed before the start latch opens, so a waiter
        // woken by the start latch finds this write's latch and not a stale or missing one.
        entry.setOutstandingWrites(new CountDownLatch(1));
        startLatch(entry).countDown();
        return true;
    }

    @Override
    public synchronized boolean failWrite(String dbName, String nodeHash) {
        CacheEntry entry = entries.get(new Key(dbName, nodeHash));
        // Failing is allowed only from BEING_FILLED; counting down the latch wakes the waiters,
        // which then see isFull false and return false.
        if (entry == null || !entry.isBeingFilled()) {
            return false;
        }
        entry.setCacheState(CacheState.FAILED);
        entry.getOutstandingWrites().countDown();
        return true;
    }

    /**
     * Not synchronized, because blocking here while holding the cache lock would stop
     * completeWrite and failWrite from ever releasing the waiter. Example: a waiter on a
     * NOT_STARTED entry blocks on the start latch; startWrite opens it, the waiter then blocks on
     * the outstanding latch; completeWrite sets FULL and counts down, and the waiter returns true.
     */
    @Override
    public boolean waitForWrite(String dbName, String nodeHash) {
        CacheEntry entry = entries.get(new Key(dbName, nodeHash));
        if (entry == null || entry.isFailed()) {
            return false;
        }
        if (entry.isFull()) {
            return true;
        }
        try {
            startLatch(entry).await();
            CountDownLatch outstandingWrites = entry.getOutstandingWrites();
            // The latch is null when the start latch was opened by release (from remove or clear)
            // before any write started.
            if (outstandingWrites != null) {
                outstandingWrites.await();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack can still see it.
            Thread.currentThread().interrupt();
            return false;
        }
        return entry.isFull();
    }

    @Override
    public synchronized boolean completeWrite(String dbName, String nodeHash, long tableSize) {
        CacheEntry entry = entries.get(new Key(dbName, nodeHash));
        if (entry == null || !entry.isBeingFilled()) {
            return false;
        }
        entry.setCacheState(CacheState.FULL);
        // Fill time in nanoseconds, measured from the startWrite stamp.
        entry.setElapsedFillTime(System.nanoTime() - entry.getStartFillTime());
        // The size is kept on the entry for eviction; the cache-wide counter is left to
        // addCacheSize.
        entry.setApproximateSize(tableSize);
        entry.getOutstandingWrites().countDown();
        return true;
    }

    @Override
    public synchronized void setNotStarted(String dbName, String nodeHash) {
        CacheEntry entry = entries.get(new Key(dbName, nodeHash));
        // An entry being filled is left alone so its writer and waiters are not disturbed.
        if (entry != null && !entry.isBeingFilled()) {
            entry.setCacheState(CacheState.NOT_STARTED);
            // A fresh start latch, because the previous one may already be open; later waiters
            // then block until the next startWrite.
            entry.setWriteStartsRemaining(new CountDownLatch(1));
        }
    }

    @Override
    public void setIsSampled(String dbName, String nodeHash, boolean isSampled) {
        CacheEntry entry = entries.get(new Key(dbName, nodeHash));
        if (entry != null) {
            entry.setIsSampled(isSampled);
        }
    }

    @Override
    public boolean checkWriteHeartBeat(String dbName, String nodeHash) {
        // The writer runs in this process, so an entry being filled is alive as long as it exists.
        return entries.containsKey(new Key(dbName, nodeHash));
    }

    @Override
    public synchronized void clear() {
        // Entries are released before the map is emptied so that any thread blocked in
        // waitForWrite wakes up.
        entries.values().forEach(this::release);
        entries.clear();
        tombstones.clear();
        // Only the size is reset; the hit, miss, evicted and recreated counters keep their values.
        cacheSize.set(0);
    }

    @Override
    public List<CacheEntryImmutable> getValues() {
        List<CacheEntryImmutable> values = new ArrayList<>();
        entries.values().forEach(entry -> values.add(new CacheEntryImmutable(entry)));
        return values;
    }

    @Override
    public long getCacheEvicted() {
        return cacheEvicted.get();
    }

    @Override
    public long getCacheRecreated() {
        return cacheRecreated.get();
    }

    @Override
    public int getTombstoneCacheEntryKeySetSize() {
        return tombstones.size();
    }

    /**
     * Drops the lowest-scored full entries until the cache is within its size limit.
     */
    @VisibleForTesting
    synchronized void evict() {
        // Nothing is evicted while the size is within the limit, including when the limit exactly
        // equals the size.
        if (cacheSize.get() <= cachePolicy.getCacheSizeLimit()) {
            return;
        }
        List<Map.Entry<Key, CacheEntry>> candidates = new ArrayList<>();
        for (Map.Entry<Key, CacheEntry> entry : entries.entrySet()) {
            // Only FULL entries are candidates; entries being filled, failed or not started are
            // never evicted here.
            if (entry.getValue().isFull()) {
                candidates.add(entry);
            }
        }
        // Ascending by policy score, so the lowest-scored entries go first; the score is computed
        // from a new snapshot for each comparison.
        candidates.sort(Comparator.comparingLong(
                entry -> cachePolicy.calculateEvictionScore(new CacheEntryImmutable(entry.getValue()))));
        for (Map.Entry<Key, CacheEntry> candidate : candidates) {
            // Rechecked before each drop. Example: limit 100, size 150, candidates of sizes 30, 40
            // and 50 in score order: after the first, 120 is still over; after the second, 80 is
            // within, so the third is kept.
            if (cacheSize.get() <= cachePolicy.getCacheSizeLimit()) {
                break;
            }
            String hash = candidate.getKey().nodeHash;
            try {
                // A failed drop is only logged; the entry is still removed and its size
                // subtracted.
                dropBackingTable(hash, null);
            } catch (RuntimeException e) {
                logger.warn("Could not drop the table of evicted cache entry {}", hash, e);
            }
            entries.remove(candidate.getKey());
            // Subtracts the size recorded by completeWrite, which can differ from what callers
            // added through addCacheSize.
            cacheSize.addAndGet(-candidate.getValue().getApproximateSize());
            cacheEvicted.incrementAndGet();
            if (cachePolicy.isCacheEntryTombstoneEnabled()) {
                tombstones.add(hash);
            }
        }
    }

    /**
     * Creates the start latch lazily, locking on the entry so that two threads asking at once get
     * the same latch.
     */
    private static CountDownLatch startLatch(CacheEntry entry) {
        synchronized (entry) {
            if (entry.getWriteStartsRemaining() == null) {
                entry.setWriteStartsRemaining(new CountDownLatch(1));
            }
            return entry.getWriteStartsRemaining();
        }
    }

    /** Lets the threads waiting on the entry go. */
    private void release(CacheEntry entry) {
        startLatch(entry).countDown();
        if (entry.getOutstandingWrites() != null) {
            entry.getOutstandingWrites().countDown();
        }
    }

    /**
     * A value key: two keys match when both names are equal, with nulls compared through
     * Objects.equals.
     */
    private static final class Key {
        final String dbName;
        final String nodeHash;

        Key(String dbName, String nodeHash) {
            this.dbName = dbName;
            this.nodeHash = nodeHash;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && Objects.equals(dbName, ((Key) o).dbName)
                    && Objects.equals(nodeHash, ((Key) o).nodeHash);
        }

        @Override
        public int hashCode() {
            return Objects.hash(dbName, nodeHash);
        }
    }
}

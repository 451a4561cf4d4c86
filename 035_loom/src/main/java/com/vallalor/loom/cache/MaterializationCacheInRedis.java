/*
 * Every operation borrows a pooled connection, selects the configured database and returns the
 * connection when its try block closes. Counters are plain Redis string keys changed with INCRBY,
 * and times are stored as text: last use and fill time in nanoseconds derived from wall-clock
 * milliseconds, and the write start in milliseconds. Only startWrite claims an entry atomically,
 * with WATCH and MULTI; the other state changes read the state and then write it as separate
 * commands. The heartbeat tasks of writes this process started are kept in memory and cancelled by
 * endWrite, which completeWrite, failWrite, both remove methods and clear call.
 */
package com.vallalor.loom.cache;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.JedisWithLogging;
import com.vallalor.loom.nativeApi.NativeApiSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.Transaction;
import redis.clients.jedis.params.SetParams;

/**
 * The materialization cache shared by the processes of a deployment through Redis: each entry is a
 * Redis hash (state, size, sampled, fill time, last use) under
 * {@code pwa.materializationCache.<dbName>.<nodeHash>}, listed in the set
 * {@code pwa.materializationCache.keys}. The process that starts a write keeps a heartbeat key alive
 * (refreshed every heartBeatIntervalMs, expiring after heartBeatExpirationMs); a process waiting for
 * the write polls the entry, and takes the write as failed when the heartbeat is gone
 * heartBeatRetry times in a row.
 */
public class MaterializationCacheInRedis implements MaterializationCache {
    private static final String PREFIX = "pwa.materializationCache.";
    /**
     * A set of all entry keys, which session removal, clear and getValues iterate to find the
     * entries.
     */
    private static final String KEYS = PREFIX + "keys";
    /**
     * Total cache size; session removal subtracts the sizes of FULL entries from it.
     */
    private static final String SIZE = PREFIX + "size";
    private static final String MISS = PREFIX + "miss";
    private static final String HIT = PREFIX + "hit";
    private static final String EVICTED = PREFIX + "evicted";
    private static final String RECREATED = PREFIX + "recreated";
    private static final String TEMP_TABLE_SCHEMA = "Extract";

    private final JedisPoolWithLogging jedisPool;
    private final int redisDatabase;
    private final long heartBeatIntervalMs;
    private final int heartBeatRetry;
    private final long heartBeatExpirationMs;
    /**
     * One daemon thread runs the heartbeats of all writes started by this process, and does not
     * keep the JVM alive.
     */
    private final ScheduledExecutorService heartBeats = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "materialization-cache-heartbeat");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Entry key to heartbeat task, only for writes this process started; for other processes'
     * writes endWrite just deletes the heartbeat key.
     */
    private final Map<String, ScheduledFuture<?>> ownWrites = new ConcurrentHashMap<>();

    public MaterializationCacheInRedis(JedisPoolWithLogging jedisPool, int redisDatabase, long heartBeatIntervalMs,
                                       int heartBeatRetry, long heartBeatExpirationMs) {
        this.jedisPool = jedisPool;
        this.redisDatabase = redisDatabase;
        this.heartBeatIntervalMs = heartBeatIntervalMs;
        this.heartBeatRetry = heartBeatRetry;
        this.heartBeatExpirationMs = heartBeatExpirationMs;
    }

    /**
     * The caller must close the returned connection, as every use here does with
     * try-with-resources, to give it back to the pool.
     */
    private JedisWithLogging connect() {
        JedisWithLogging jedis = jedisPool.getResource();
        // Selected on every borrow, so all keys here live in redisDatabase whatever database the
        // pooled connection last used.
        jedis.select(redisDatabase);
        return jedis;
    }

    /**
     * Example: dbName "db1" and hash "abc" give "pwa.materializationCache.db1.abc".
     */
    private static String key(String dbName, String nodeHash) {
        return PREFIX + dbName + "." + nodeHash;
    }

    private static String heartBeatKey(String key) {
        return key + ".heartbeat";
    }

    /**
     * HGETALL of a missing key returns an empty map, which becomes null here.
     */
    private static CacheEntryImmutable toEntry(String hash, Map<String, String> fields) {
        if (fields == null || fields.isEmpty()) {
            return null;
        }
        // The state field must be present and a CacheState name or valueOf throws; missing numeric
        // fields read as 0 and a missing sampled field as false.
        return new CacheEntryImmutable(hash,
                CacheState.valueOf(fields.get("state")),
                Long.parseLong(fields.getOrDefault("lastAddRefTime", "0")),
                Long.parseLong(fields.getOrDefault("elapsedFillTime", "0")),
                Boolean.parseBoolean(fields.get("sampled")),
                Long.parseLong(fields.getOrDefault("approximateSize", "0")));
    }

    @Override
    public CacheEntryImmutable get(String dbName, String nodeHash) {
        try (JedisWithLogging jedis = connect()) {
            String key = key(dbName, nodeHash);
            CacheEntryImmutable entry = toEntry(nodeHash, jedis.hgetAll(key));
            // The last use time is written only for an existing entry, since HSET on a missing key
            // would create a hash holding just that field.
            if (entry != null) {
                jedis.hset(key, "lastAddRefTime", Long.toString(TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())));
            }
            return entry;
        }
    }

    @Override
    public void put(String dbName, String nodeHash, CacheEntryImmutable cacheEntry) {
        Map<String, String> fields = new HashMap<>();
        fields.put("hash", nodeHash);
        fields.put("state", cacheEntry.getCacheState().name());
        // Wall-clock milliseconds converted to nanoseconds, because System.nanoTime has a per-JVM
        // origin and would not compare across processes.
        fields.put("lastAddRefTime", Long.toString(TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())));
        fields.put("elapsedFillTime", Long.toString(cacheEntry.getElapsedFillTime()));
        fields.put("sampled", Boolean.toString(cacheEntry.isSampled()));
        fields.put("approximateSize", Long.toString(cacheEntry.getApproximateSize()));
        try (JedisWithLogging jedis = connect()) {
            String key = key(dbName, nodeHash);
            // The hash write and the SADD into the key set are two separate commands.
            jedis.hset(key, fields);
            jedis.sadd(KEYS, key);
        }
    }

    @Override
    public void remove(String dbName, String nodeHash) {
        try (JedisWithLogging jedis = connect()) {
            String key = key(dbName, nodeHash);
            // Unlike session removal, this leaves the SIZE counter unchanged.
            jedis.del(key);
            endWrite(jedis, key);
            jedis.srem(KEYS, key);
        }
    }

    /** Forgets the entries of the session's temp database (the database goes with the session). */
    @Override
    public void remove(FlowEditSession flowEditSession) {
        // The trailing dot keeps a database named "a" from matching the keys of a database named
        // "ab".
        String sessionPrefix = PREFIX + flowEditSession.getCurrentSessionDbName() + ".";
        try (JedisWithLogging jedis = connect()) {
            for (String key : jedis.smembers(KEYS)) {
                if (key.startsWith(sessionPrefix)) {
                    String size = jedis.hget(key, "approximateSize");
                    // Only a FULL entry with a recorded size is subtracted from SIZE.
                    if (size != null && CacheState.FULL.name().equals(jedis.hget(key, "state"))) {
                        jedis.incrBy(SIZE, -Long.parseLong(size));
                    }
                    // Deletes the entry hash and its heartbeat key in one command.
                    jedis.del(key, heartBeatKey(key));
                    endWrite(jedis, key);
                    jedis.srem(KEYS, key);
                }
            }
        }
    }

    @Override
    public long getCacheSize() {
        return counter(SIZE);
    }

    @Override
    public void addCacheSize(long size) {
        increment(SIZE, size);
    }

    @Override
    public void incrementCacheMiss() {
        increment(MISS, 1);
    }

    @Override
    public void incrementCacheHit() {
        increment(HIT, 1);
    }

    @Override
    public void incrementCacheEvicted() {
        increment(EVICTED, 1);
    }

    @Override
    public void incrementCacheRecreated(String hash) {
        // The hash is ignored: every call counts as a recreation, since no tombstones are kept
        // here.
        increment(RECREATED, 1);
    }

    /**
     * INCRBY starts a missing counter at 0, so the first call sets it to the given amount.
     */
    private void increment(String counter, long by) {
        try (JedisWithLogging jedis = connect()) {
            jedis.incrBy(counter, by);
        }
    }

    private long counter(String counter) {
        try (JedisWithLogging jedis = connect()) {
            String value = jedis.get(counter);
            // A counter that was never set reads as 0.
            return value == null ? 0 : Long.parseLong(value);
        }
    }

    @Override
    public void dropBackingTable(String hash, FlowEditSession flowEditSession) {
        NativeApiSingleton.getInstance().dropTable(flowEditSession, TEMP_TABLE_SCHEMA, "tmp-" + hash);
    }

    /** Atomically moves a not started (or failed) entry to being filled, and starts its heartbeat. */
    @Override
    public boolean startWrite(String dbName, String nodeHash) {
        String key = key(dbName, nodeHash);
        try (JedisWithLogging jedis = connect()) {
            // WATCH makes EXEC return null if any client changes the key before EXEC. Example: two
            // processes both read NOT_STARTED; the first EXEC succeeds, the second gets null and
            // returns false.
            jedis.watch(key);
            String state = jedis.hget(key, "state");
            // A null state means there is no entry to claim; a FAILED or NOT_STARTED entry can be
            // claimed.
            if (state == null || CacheState.BEING_FILLED.name().equals(state) || CacheState.FULL.name().equals(state)) {
                jedis.unwatch();
                return false;
            }
            Transaction transaction = jedis.multi();
            transaction.hset(key, "state", CacheState.BEING_FILLED.name());
            transaction.hset(key, "startFillTime", Long.toString(System.currentTimeMillis()));
            // The first heartbeat is set in the same transaction as the claim, so a waiter never
            // sees BEING_FILLED without it; it expires after heartBeatExpirationMs unless
            // refreshed.
            transaction.set(heartBeatKey(key), "1", SetParams.setParams().px(heartBeatExpirationMs));
            // A null result means the watched key changed and another client won the claim.
            if (transaction.exec() == null) {
                return false;
            }
        }
        // The first beat comes one interval after the claim; the key stays alive only while
        // heartBeatIntervalMs is shorter than heartBeatExpirationMs.
        ownWrites.put(key, heartBeats.scheduleAtFixedRate(() -> beat(key), heartBeatIntervalMs,
                heartBeatIntervalMs, TimeUnit.MILLISECONDS));
        return true;
    }

    /**
     * SET with PX replaces the value and restarts the expiry each time.
     */
    private void beat(String key) {
        try (JedisWithLogging jedis = connect()) {
            jedis.set(heartBeatKey(key), "1", SetParams.setParams().px(heartBeatExpirationMs));
        }
    }

    /**
     * Passes the open connection in so callers delete the heartbeat key without borrowing a second
     * one.
     */
    private void endWrite(JedisWithLogging jedis, String key) {
        ScheduledFuture<?> heartBeat = ownWrites.remove(key);
        if (heartBeat != null) {
            // cancel(false) lets a beat that is already running finish rather than interrupting
            // it.
            heartBeat.cancel(false);
        }
        jedis.del(heartBeatKey(key));
    }

    @Override
    public boolean failWrite(String dbName, String nodeHash) {
        String key = key(dbName, nodeHash);
        try (JedisWithLogging jedis = connect()) {
            // Failing is allowed only from BEING_FILLED; any other state leaves the entry
            // untouched.
            if (!CacheState.BEING_FILLED.name().equals(jedis.hget(key, "state"))) {
                return false;
            }
            jedis.hset(key, "state", CacheState.FAILED.name());
            endWrite(jedis, key);
            return true;
        }
    }

    @Override
    public boolean completeWrite(String dbName, String nodeHash, long tableSize) {
        String key = key(dbName, nodeHash);
        try (JedisWithLogging jedis = connect()) {
            if (!CacheState.BEING_FILLED.name().equals(jedis.hget(key, "state"))) {
                return false;
            }
            String started = jedis.hget(key, "startFillTime");
            // Example: started 1000 ms and now 3500 ms give 2500 ms, stored as 2500000000 ns; a
            // missing start time gives 0.
            long elapsedMs = started == null ? 0 : System.currentTimeMillis() - Long.parseLong(started);
            Map<String, String> fields = new HashMap<>();
            fields.put("state", CacheState.FULL.name());
            fields.put("approximateSize", Long.toString(tableSize));
            fields.put("elapsedFillTime", Long.toString(TimeUnit.MILLISECONDS.toNanos(elapsedMs)));
            // SIZE is not changed here; callers add the size through addCacheSize.
            jedis.hset(key, fields);
            endWrite(jedis, key);
            return true;
        }
    }

    /**
     * Polls the entry until its write is done. A write whose heartbeat is missing at heartBeatRetry
     * polls in a row is taken as failed (its writer is gone).
     */
    @Override
    public boolean waitForWrite(String dbName, String nodeHash) {
        String key = key(dbName, nodeHash);
        int missedBeats = 0;
        while (true) {
            // The connection goes back to the pool before each sleep, so a long wait does not hold
            // one.
            try (JedisWithLogging jedis = connect()) {
                String state = jedis.hget(key, "state");
                // A missing entry, a failed write and a dropped entry all end the wait with false.
                if (state == null || CacheState.FAILED.name().equals(state) || CacheState.DROPPED.name().equals(state)) {
                    return false;
                }
                if (CacheState.FULL.name().equals(state)) {
                    return true;
                }
                // NOT_STARTED counts as well, since no writer is keeping a heartbeat; after
                // heartBeatRetry misses the waiter itself marks the entry FAILED, so startWrite
                // can claim it again. Example: retry 3 and interval 500 ms fail on the third poll,
                // about 1 s after the first.
                if ((CacheState.BEING_FILLED.name().equals(state) || CacheState.NOT_STARTED.name().equals(state))
                        && !jedis.exists(heartBeatKey(key))) {
                    if (++missedBeats >= heartBeatRetry) {
                        jedis.hset(key, "state", CacheState.FAILED.name());
                        return false;
                    }
                } else {
                    // Any poll that sees the heartbeat or another state resets the count, so the
                    // misses must be consecutive.
                    missedBeats = 0;
                }
            }
            try {
                Thread.sleep(heartBeatIntervalMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    @Override
    public void setNotStarted(String dbName, String nodeHash) {
        String key = key(dbName, nodeHash);
        try (JedisWithLogging jedis = connect()) {
            // An entry being filled keeps its state so an active write is not undone.
            if (!CacheState.BEING_FILLED.name().equals(jedis.hget(key, "state"))) {
                jedis.hset(key, "state", CacheState.NOT_STARTED.name());
            }
        }
    }

    @Override
    public void setIsSampled(String dbName, String nodeHash, boolean isSampled) {
        try (JedisWithLogging jedis = connect()) {
            jedis.hset(key(dbName, nodeHash), "sampled", Boolean.toString(isSampled));
        }
    }

    @Override
    public boolean checkWriteHeartBeat(String dbName, String nodeHash) {
        try (JedisWithLogging jedis = connect()) {
            return jedis.exists(heartBeatKey(key(dbName, nodeHash)));
        }
    }

    @Override
    public void clear() {
        try (JedisWithLogging jedis = connect()) {
            for (String key : jedis.smembers(KEYS)) {
                // Deletes each entry with its heartbeat key and cancels any heartbeat this process
                // runs for it.
                jedis.del(key, heartBeatKey(key));
                endWrite(jedis, key);
            }
            // Drops the key set and every counter, so size and statistics restart at 0.
            jedis.del(KEYS, SIZE, MISS, HIT, EVICTED, RECREATED);
        }
    }

    @Override
    public List<CacheEntryImmutable> getValues() {
        List<CacheEntryImmutable> values = new ArrayList<>();
        try (JedisWithLogging jedis = connect()) {
            for (String key : jedis.smembers(KEYS)) {
                Map<String, String> fields = jedis.hgetAll(key);
                // The hash comes from the stored field, not from the key; a key whose hash was
                // already deleted yields an empty map and is skipped.
                CacheEntryImmutable entry = toEntry(fields.get("hash"), fields);
                if (entry != null) {
                    values.add(entry);
                }
            }
        }
        return values;
    }

    @Override
    public long getCacheEvicted() {
        return counter(EVICTED);
    }

    @Override
    public long getCacheRecreated() {
        return counter(RECREATED);
    }

    /** Redis keeps no tombstones of evicted entries. */
    @Override
    public int getTombstoneCacheEntryKeySetSize() {
        return 0;
    }
}

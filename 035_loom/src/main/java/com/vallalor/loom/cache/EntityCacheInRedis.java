/*
 * Stores logical models in Redis, one Redis hash per edit session: the key comes from the session
 * id, each field is a node hash, and each value is gzip-compressed JSON. Every call borrows a
 * pooled connection, selects the configured database, issues one hash command and returns the
 * connection through try-with-resources. get and set log any failure and rethrow it wrapped in
 * RuntimeException, while both remove methods let exceptions pass through unwrapped. Each call
 * logs a begin and an end event, and the end event carries elapsed times in seconds.
 */
package com.vallalor.loom.cache;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.JedisWithLogging;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A cache for logical models implementation based on Redis.
 */
public class EntityCacheInRedis implements EntityCache, Closeable {
    /**
     * One Redis hash per session, pwa.entityCache.<sessionId>, so removing a whole session is a
     * single DEL of this key.
     */
    private static final String ENTITY_CACHE_KEY_TEMPLATE = "pwa.entityCache.%s";
    private static final String ENTITY_CACHE_EVENT = "entity-cache-in-redis-event";

    private final JedisPoolWithLogging jedisPool;
    /**
     * Selected again on each borrowed connection, since a pooled connection may have been left on
     * another database.
     */
    private final int redisDatabase;
    private final ObjectMapper objectMapper;
    private final StructuredLogger structuredLogger = StructuredLogger.getLogger(EntityCacheInRedis.class);

    public EntityCacheInRedis(JedisPoolWithLogging jedisPool, int redisDatabase) {

        this.jedisPool = jedisPool;
        this.redisDatabase = redisDatabase;
        // Copies the shared mapper, so configuration changed on this instance does not reach
        // LoomLoader's mapper.
        this.objectMapper = LoomLoader.OBJECT_MAPPER.copy();
    }

    @VisibleForTesting
    EntityCacheInRedis(JedisPoolWithLogging jedisPool, int redisDatabase, ObjectMapper objectMapper) {
        this.jedisPool = jedisPool;
        this.redisDatabase = redisDatabase;
        this.objectMapper = objectMapper;
    }

    @Override
    public LogicalModel get(String hash, FlowEditSession flowEditSession) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Set before the try, so the end log reports zero when the read returns early or fails.
        int bytesRead = 0;
        double deserializeTime = 0;
        structuredLogger.debug(EventType.fromString("redis-entity-cache-get-begin"), StructuredLogAttributeMap.of("hash", hash));
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            // getKey runs inside the try, so a null session is caught below and surfaces as a
            // wrapped RuntimeException.
            byte[] jsonBytes = jedis.hget(getKey(flowEditSession), hash.getBytes(Charsets.UTF_8));
            // A missing field returns null with no warning; the finally block still logs the end
            // event with zero bytes read.
            if (jsonBytes == null) return null;
            bytesRead = jsonBytes.length;
            Stopwatch deserializeStopwatch = Stopwatch.createStarted();
            LogicalModel logicalModel;
            // Reverses set: the stored bytes are gunzipped and then parsed as JSON.
            try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(jsonBytes))) {
                logicalModel = objectMapper.readValue(gzipInputStream, LogicalModel.class);
            }
            // Milliseconds divided by 1000 give seconds, so 250 ms is logged as 0.25.
            deserializeTime = ((double) deserializeStopwatch.elapsed(TimeUnit.MILLISECONDS)) / 1000;
            return logicalModel;
        } catch (Exception e) {
            String message = "Failed to get logical model from entity cache";
            structuredLogger.warn(EventType.fromString(ENTITY_CACHE_EVENT), message, e);
            throw new RuntimeException(message, e);
        } finally {
            structuredLogger.debug(EventType.fromString("redis-entity-cache-get-end"),
                StructuredLogAttributeMap.of("hash", hash,
                    "bytesRead", bytesRead,
                    "deserializeTime", deserializeTime,
                    "elapsed", ((double) stopwatch.elapsed(TimeUnit.MILLISECONDS)) / 1000
                ));
        }
    }

    @Override
    public void set(String hash, LogicalModel logicalModel, FlowEditSession flowEditSession) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        int bytesWritten = 0;
        double serializeTime = 0;
        structuredLogger.debug(EventType.fromString("redis-entity-cache-set-begin"), StructuredLogAttributeMap.of("hash", hash));
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            // The gzip stream is closed before toByteArray so that its trailer is flushed; reading
            // the buffer earlier would give truncated data.
            try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteOutputStream)) {
                objectMapper.writeValue(gzipOutputStream, logicalModel);
            }
            byte[] jsonBytes = byteOutputStream.toByteArray();
            bytesWritten = jsonBytes.length;
            // Measured from the start of set, so this figure also covers borrowing the connection
            // and selecting the database.
            serializeTime = ((double)stopwatch.elapsed(TimeUnit.MILLISECONDS)) / 1000;
            // HSET replaces any model already stored under the same node hash for this session.
            jedis.hset(getKey(flowEditSession), hash.getBytes(Charsets.UTF_8), jsonBytes);
        } catch (Exception e) {
            String message = "Failed to set logical model in entity cache";
            structuredLogger.warn(EventType.fromString(ENTITY_CACHE_EVENT), message, e);
            throw new RuntimeException(message, e);
        } finally {
            structuredLogger.debug(EventType.fromString("redis-entity-cache-set-end"),
                StructuredLogAttributeMap.of("hash", hash,
                    "bytesWritten", bytesWritten,
                    "serializeTime", serializeTime,
                    "elapsed", ((double) stopwatch.elapsed(TimeUnit.MILLISECONDS)) / 1000
                ));
        }
    }

    @Override
    public boolean remove(String hash, FlowEditSession flowEditSession) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        structuredLogger.debug(EventType.fromString("redis-entity-cache-remove-begin"), StructuredLogAttributeMap.of("hash", hash));
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            // HDEL returns the number of fields removed, so true means the node hash was present.
            return jedis.hdel(getKey(flowEditSession), hash.getBytes(Charsets.UTF_8)) != 0;
        } finally {
            structuredLogger.debug(EventType.fromString("redis-entity-cache-remove-end"), 
                StructuredLogAttributeMap.of("hash", hash,
                    "elapsed", ((double) stopwatch.elapsed(TimeUnit.MILLISECONDS)) / 1000
                )
            );
        }
    }

    @Override
    public void remove(FlowEditSession flowEditSession) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        structuredLogger.debug(EventType.fromString("redis-entity-cache-remove-all-begin"), 
            StructuredLogAttributeMap.of("sessionId", flowEditSession.getSessionId()));
        // Stays 0 in the end log when DEL throws.
        Long keysDeleted = 0L;
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            keysDeleted = jedis.del(getKey(flowEditSession));
        } finally {
            structuredLogger.debug(EventType.fromString("redis-entity-cache-remove-all-end"), 
                StructuredLogAttributeMap.of("sessionId", flowEditSession.getSessionId(),
                    "keys_deleted", keysDeleted,
                    "elapsed", ((double) stopwatch.elapsed(TimeUnit.MILLISECONDS)) / 1000
                )
            );
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the pool passed in at construction, so later calls cannot borrow connections from
        // it.
        jedisPool.close();
    }

    private byte[] getKey(FlowEditSession flowEditSession) {
        // Every operation builds its key here, so none of them accepts a null session.
        Preconditions.checkNotNull(flowEditSession, "Flow Edit Session should not be null in Entity Cache");
        return String.format(ENTITY_CACHE_KEY_TEMPLATE, flowEditSession.getSessionId()).getBytes(Charsets.UTF_8);
    }
}

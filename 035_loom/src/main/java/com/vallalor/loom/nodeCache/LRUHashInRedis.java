/*
 * Stores values as JSON strings in Redis hashes. Each call borrows a pooled connection, selects
 * the configured database, and addresses the hash by formatting the caller's key into keyTemplate.
 * Values are written and read with a private copy of LoomLoader's shared ObjectMapper, as
 * instances of the given type class. Every public method is synchronized, so calls through one
 * instance run one at a time. The try-with-resources blocks return each connection to the pool
 * even when a call throws.
 */
package com.vallalor.loom.nodeCache;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.JedisWithLogging;
import com.vallalor.loom.doc.LoomLoader;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

public class LRUHashInRedis<V>{
    private final JedisPoolWithLogging jedisPool;
    private final int redisDatabase;
    private final ObjectMapper objectMapper;
    private final String keyTemplate;
    private final Class<V> type;

    public LRUHashInRedis(final JedisPoolWithLogging jedisPool, final int redisDatabase,
                          final String keyTemplate, final Class<V> type) {
        this.jedisPool = jedisPool;
        this.redisDatabase = redisDatabase;
        this.keyTemplate = keyTemplate;
        this.type = type;
        // A copy keeps any configuration change on this mapper away from the shared one.
        this.objectMapper = LoomLoader.OBJECT_MAPPER.copy();
    }

    public synchronized V get(String key, String field) {
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            // Each borrowed connection is pointed at the configured database before any command,
            // since a pooled connection carries whatever database its last user selected.
            jedis.select(redisDatabase);
            final String result = jedis.hget(compileKey(key), field);
            // A missing hash or field comes back as null, which is returned as a miss without
            // trying to deserialize.
            if (result == null) {
                return null;
            }

            try {
                return objectMapper.readValue(result, type);
            } catch (Exception e) {
                // Unreadable JSON surfaces as an unchecked exception that includes the raw stored
                // text.
                throw new RuntimeException(String.format("fail to deserialize '%s'", result), e);
            }
        }
    }

    public synchronized void put(String key, String field, V value)  {
        final String serialized;
        try {
            try (JedisWithLogging jedis = jedisPool.getResource()) {
                jedis.select(redisDatabase);
                serialized = objectMapper.writerFor(type).writeValueAsString(value);
                jedis.hset(compileKey(key),field, serialized);
            }
        } catch (Exception e) {
            // Serialization and Redis failures alike are wrapped in a RuntimeException whose
            // message carries the hash key, not the field.
            throw new RuntimeException(String.format("fail to deserialize '%s'", key), e);
        }
    }

    public synchronized void clear(String pattern) {
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            // DEL removes exactly one key; the argument is formatted like any other key, and no
            // wildcard is expanded.
            jedis.del(compileKey(pattern));
        }
    }

    public synchronized void removeField(String key, String field) {
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            jedis.hdel(compileKey(key), field);
        }
    }

    public synchronized void removeKey(String key) {
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            jedis.del(compileKey(key));
        }
    }

    public synchronized boolean containsField(String key, String field) {
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            return jedis.hexists(compileKey(key), field);
        }
    }

    /**
     * With a template such as 'cache:%s' and key 'abc', the hash name is 'cache:abc'.
     */
    private String compileKey(String key) {
        return String.format(keyTemplate, key);
    }

    public synchronized void removeFieldStartsWith(String key, String fieldPrefix) {
        Set<String> matchingKeys = new HashSet<>();
        ScanParams params = new ScanParams();
        // The MATCH glob 'prefix*' selects fields that begin with fieldPrefix.
        params.match(fieldPrefix + "*");

        try (JedisWithLogging jedis = jedisPool.getResource()) {
            jedis.select(redisDatabase);
            // A scan starts at cursor '0' and ends when Redis returns '0' again. Fields can be
            // reported more than once, which the set absorbs.
            String nextCursor = "0";
            do {
                ScanResult<Map.Entry<String, String>> scanResult = jedis.hscan(compileKey(key), nextCursor, params);
                scanResult.getResult().stream().forEach(scanEntry -> {
                    matchingKeys.add(scanEntry.getKey());
                });
                nextCursor = scanResult.getCursor();
            } while (!nextCursor.equals("0"));

            // HDEL needs at least one field, so the call is skipped when nothing matched. All
            // matches are deleted in one command after the scan.
            if (!matchingKeys.isEmpty()) {
                // delete all matched fields once the scan is complete
                jedis.hdel(compileKey(key), matchingKeys.toArray(new String[matchingKeys.size()]));
            }
        }
    }
}

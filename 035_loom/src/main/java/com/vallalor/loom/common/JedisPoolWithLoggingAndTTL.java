package com.vallalor.loom.common;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * A {@link JedisPoolWithLogging} (client type "ttl") whose connections give every key they write
 * with {@code set} or {@code hset} an expiry of ttlSeconds, so that what is stored through it
 * (statuses, cache entries) goes away when nothing refreshes it.
 */
public class JedisPoolWithLoggingAndTTL extends JedisPoolWithLogging {
    static final String CLIENT_TYPE = "ttl";

    private final int ttlSeconds;
    private final boolean log;

    public JedisPoolWithLoggingAndTTL(JedisPool jedisPool, int ttlSeconds, boolean log, long resetTokenMinIntervalMs) {
        super(jedisPool, log, CLIENT_TYPE, resetTokenMinIntervalMs);
        this.ttlSeconds = ttlSeconds;
        this.log = log;
    }

    @Override
    public JedisWithLogging getResource() {
        JedisWithLogging connection = super.getResource();
        return new JedisWithLoggingAndTTL(connection, ttlSeconds, log);
    }

    /** A borrowed connection that sets the expiry of the keys it writes. */
    static final class JedisWithLoggingAndTTL extends JedisWithLogging {
        private final int ttlSeconds;

        JedisWithLoggingAndTTL(Jedis pooled, int ttlSeconds, boolean log) {
            super(pooled, CLIENT_TYPE, log);
            this.ttlSeconds = ttlSeconds;
        }

        @Override
        public String set(String key, String value) {
            return ttlSeconds > 0 ? setex(key, ttlSeconds, value) : super.set(key, value);
        }

        @Override
        public long hset(String key, String field, String value) {
            long result = super.hset(key, field, value);
            if (ttlSeconds > 0) {
                expire(key, ttlSeconds);
            }
            return result;
        }
    }
}

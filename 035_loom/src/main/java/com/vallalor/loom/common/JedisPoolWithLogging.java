package com.vallalor.loom.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * A Redis connection pool for one client type (e.g. "default"). Borrowed connections are
 * {@link JedisWithLogging}. When no connection can be had, the pool drops its idle connections so
 * that the next borrow opens fresh ones; it does so at most once every resetTokenMinIntervalMs.
 */
public class JedisPoolWithLogging {
    private static final Logger logger = LoggerFactory.getLogger(JedisPoolWithLogging.class);

    private final JedisPool jedisPool;
    private final boolean log;
    private final String clientType;
    private final long resetTokenMinIntervalMs;
    private long lastResetMillis;

    public JedisPoolWithLogging(JedisPool jedisPool, boolean log, String clientType, long resetTokenMinIntervalMs) {
        this.jedisPool = jedisPool;
        this.log = log;
        this.clientType = clientType;
        this.resetTokenMinIntervalMs = resetTokenMinIntervalMs;
        this.lastResetMillis = System.currentTimeMillis() - resetTokenMinIntervalMs;
    }

    public JedisWithLogging getResource() {
        try {
            return new JedisWithLogging(jedisPool.getResource(), clientType, log);
        } catch (JedisConnectionException e) {
            resetIdleConnections(e);
            throw e;
        }
    }

    private synchronized void resetIdleConnections(JedisConnectionException cause) {
        long now = System.currentTimeMillis();
        if (now - lastResetMillis >= resetTokenMinIntervalMs) {
            lastResetMillis = now;
            logger.warn("redis client {} could not get a connection; dropping idle connections", clientType, cause);
            jedisPool.clear();
        }
    }

    public String getClientType() {
        return clientType;
    }

    public JedisPool getJedisPool() {
        return jedisPool;
    }

    public void close() {
        jedisPool.close();
    }
}

package com.vallalor.loom.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * A Redis connection borrowed from a {@link JedisPoolWithLogging}. It runs its commands on the
 * pooled connection, and close() hands that connection back to the pool. With logging on, the time
 * the connection was held is logged under the pool's client type.
 */
public class JedisWithLogging extends Jedis {
    private static final Logger logger = LoggerFactory.getLogger(JedisWithLogging.class);

    private final Jedis pooled;
    private final String clientType;
    private final boolean log;
    private final long borrowedAtNanos = System.nanoTime();

    JedisWithLogging(Jedis pooled, String clientType, boolean log) {
        super(pooled.getConnection());
        this.pooled = pooled;
        this.clientType = clientType;
        this.log = log;
    }

    @Override
    public void close() {
        pooled.close();
        if (log) {
            logger.info("redis client {} held a connection for {} ms", clientType,
                    (System.nanoTime() - borrowedAtNanos) / 1_000_000);
        }
    }
}

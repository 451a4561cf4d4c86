/*
 * A Jedis connection pool that keeps the JedisClientConfig it was built with and makes it readable
 * through getClientConfig. Both constructors pass the config to JedisPool and store the same
 * reference.
 */
package com.vallalor.loom.common;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisClientConfig;
import redis.clients.jedis.JedisPool;

public class JedisPoolWithClientConfigAccess extends JedisPool {

    /**
     * Set once at construction and never changed, so getClientConfig returns the reference the
     * caller passed in.
     */
    private final JedisClientConfig clientConfig;

    public JedisPoolWithClientConfigAccess(HostAndPort hostAndPort, JedisClientConfig clientConfig) {
        super(hostAndPort, clientConfig);
        this.clientConfig = clientConfig;
    }
    public JedisPoolWithClientConfigAccess(GenericObjectPoolConfig<Jedis> poolConfig, HostAndPort hostAndPort, JedisClientConfig clientConfig) {
        super(poolConfig, hostAndPort, clientConfig);
        this.clientConfig = clientConfig;
    }

    public JedisClientConfig getClientConfig() {
        return clientConfig;
    }
}

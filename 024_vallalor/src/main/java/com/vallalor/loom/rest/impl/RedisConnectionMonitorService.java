/*
 * Logs connection, timing and activity statistics for a named set of Jedis pools on a single
 * background thread. start schedules logConnectionStats at a fixed rate. Each run walks the map
 * once, warning when a pool has waiters or is at max capacity. shutdown, invoked on bean
 * destruction, stops the scheduler.
 */
package com.vallalor.loom.rest.impl;

import jakarta.annotation.PreDestroy;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPool;

public class RedisConnectionMonitorService {

  private static final Logger logger =
      LoggerFactory.getLogger(RedisConnectionMonitorService.class);

  /**
   * With one thread, runs never overlap. A run that takes longer than the interval delays the next
   * one instead of running alongside it.
   */
  protected ScheduledExecutorService scheduler =
      Executors.newScheduledThreadPool(1);
  private final Map<String, JedisPool> jedisPools;

  public RedisConnectionMonitorService(Map<String, JedisPool> jedisPools) {
    this.jedisPools = jedisPools;
  }

  /**
   * The first collection runs immediately (delay 0). intervalSeconds must be positive, or the
   * executor throws IllegalArgumentException. Calling start twice schedules two independent tasks.
   */
  public void start(int intervalSeconds) {
    scheduler.scheduleAtFixedRate(
        this::logConnectionStats, 0, intervalSeconds, TimeUnit.SECONDS);
  }

  public void logConnectionStats() {
    for (Map.Entry<String, JedisPool> entry : jedisPools.entrySet()) {
      String poolName = entry.getKey();
      JedisPool jedisPool = entry.getValue();

      // Each pool has its own try, so one pool throwing does not skip the rest. The exception
      // never reaches the scheduler, which would cancel later runs.
      try {
        if (jedisPool == null) {
          logger.warn("Redis pool is null: {}", poolName);
          continue;
        }
        // Connection counts
        final Map<String, Object> connectionMetrics =
            Map.of(
                "active", jedisPool.getNumActive(),
                "idle", jedisPool.getNumIdle(),
                "waiters", jedisPool.getNumWaiters(),
                "total", jedisPool.getNumActive() + jedisPool.getNumIdle());

        // Performance Metrics
        final Map<String, Object> timeMetrics =
            Map.of(
                "meanActiveMS", jedisPool.getMeanActiveTimeMillis(),
                "meanIdleMS", jedisPool.getMeanIdleTimeMillis(),
                "meanBorrowWaitMS", jedisPool.getMeanBorrowWaitTimeMillis(),
                "maxBorrowWaitMS", jedisPool.getMaxBorrowWaitTimeMillis());

        // Activity Metrics
        final Map<String, Object> operationalMetrics =
            Map.of(
                "created", jedisPool.getCreatedCount(),
                "borrowed", jedisPool.getBorrowedCount(),
                "destroyed", jedisPool.getDestroyedCount(),
                "destroyedByBorrowValidation",
                jedisPool.getDestroyedByBorrowValidationCount(),
                "returned", jedisPool.getReturnedCount());

        // Map.of guarantees no iteration order, so the key order inside each logged group may
        // differ between lines.
        logger.info(
            "name: {}, connections: {}, time: {}, operations: {}",
            poolName,
            connectionMetrics,
            timeMetrics,
            operationalMetrics);

        // Monitor for potential issues
        if (jedisPool.getNumWaiters() > 0) {
          logger.warn(
              "Redis pool {} has waiting connections!: {}", poolName, jedisPool.getNumWaiters());
        }
        // This is an equality test: when active equals getMaxTotal, no new connection can be
        // created until one is returned.
        if (jedisPool.getNumActive() == jedisPool.getMaxTotal()) {
          logger.warn("Redis pool {} is at max capacity!: {}", poolName, jedisPool.getMaxTotal());
        }
      } catch (Exception e) {
        logger.error("Failed to collect metrics for Redis pool: {}", poolName, e);
      }
    }
  }

  @PreDestroy
  public void shutdown() {
    logger.info("[RedisConnectionMonitorService]: Shutting down");
    // Stops future runs without waiting for a run already in progress to finish.
    scheduler.shutdown();
    logger.info("[RedisConnectionMonitorService]: Shut down");
  }
}

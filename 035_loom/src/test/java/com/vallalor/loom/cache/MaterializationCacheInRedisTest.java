/*
 * Starts a throwaway redis-server on a free loopback port before the tests and stops it after
 * them. Once the server answers PING, a JedisPool points at it. The test builds a
 * CachingMaterializationManager over a MaterializationCacheInRedis that uses this pool, and
 * registers a cache entry the way a reader would. No writer ever fills that entry, and the test
 * expects the wait for it to end in InputNodeFailureException within 30 seconds instead of
 * blocking.
 */
package com.vallalor.loom.cache;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.backend.HyperTempDbProvider;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

/** The cache shared through Redis (Debian's redis-server, started here on a free port). */
class MaterializationCacheInRedisTest {
    /**
     * One physical entity named "orders" with a single integer field "id", tied to node1. The test
     * only needs some model to register the cache entry against, so nothing more is declared.
     */
    private static final LogicalModel MODEL = new LogicalModel(new PhysicalEntityBuilder()
            .setName("orders")
            .putField("id", new PhysicalField("id", "integer", null, false, null, "node1", "id", "orders", "node1", 0,
                    ImmutableMap.of(), false))
            .setAssociatedNodeIds(List.of("node1"))
            .build());

    @TempDir
    static Path dir;

    private static Process redis;
    private static JedisPool pool;

    @BeforeAll
    static void startRedis() throws Exception {
        int port;
        // Binding port 0 lets the operating system choose a free port. The socket is closed at
        // once so that redis-server can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // "--save" with an empty value and "--appendonly no" stop the server from writing snapshot
        // or append files. Its stderr is merged into stdout, and both go to redis.log in the temp
        // directory.
        redis = new ProcessBuilder("redis-server", "--port", Integer.toString(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no").redirectErrorStream(true)
                .redirectOutput(dir.resolve("redis.log").toFile()).start();
        pool = new JedisPool("127.0.0.1", port);
        // The new process needs time before it listens, so PING is retried. There are 100 sleeps
        // of 50 ms between attempts 0 and 100, about five seconds in all, before the last
        // connection exception is rethrown.
        for (int attempt = 0; ; attempt++) {
            try (Jedis jedis = pool.getResource()) {
                jedis.ping();
                return;
            } catch (JedisConnectionException notYet) {
                if (attempt == 100) {
                    throw notYet;
                }
                Thread.sleep(50);
            }
        }
    }

    @AfterAll
    static void stopRedis() throws InterruptedException {
        // Both fields stay null if startRedis failed before assigning them, so each is checked
        // before it is closed.
        if (pool != null) {
            pool.close();
        }
        if (redis != null) {
            // waitFor blocks until the process has exited, so the port and the log file are
            // released before the JVM moves on.
            redis.destroy();
            redis.waitFor();
        }
    }

    @Test
    void aWaitForAWriteThatNobodyStartsFailsOnceTheHeartBeatStaysAway() {
        CachingMaterializationManager manager = new CachingMaterializationManager(HyperTempDbProvider.INSTANCE,
                new MaterializationCacheInRedis(new JedisPoolWithLogging(pool, false, "test", 0), 0, 10, 3, 1000),
                new EntityCacheInMemory());
        // prepareNewCacheEntry registers request "h1" at the ephemerallyWritten level, but nothing
        // ever writes the entry, so waitForCacheWrite has nothing to wait for.
        CacheOperation reader = manager.beginOperation("db");
        CacheRequest request = new CacheRequest("h1", "db");
        reader.prepareNewCacheEntry(request, MODEL, MaterializationLevel.ephemerallyWritten);

        // assertTimeoutPreemptively runs the wait on another thread and abandons it after 30
        // seconds. A wait that never gives up therefore fails the test instead of stalling the
        // whole run.
        assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> assertThrows(InputNodeFailureException.class, () -> reader.waitForCacheWrite(request)));
    }
}

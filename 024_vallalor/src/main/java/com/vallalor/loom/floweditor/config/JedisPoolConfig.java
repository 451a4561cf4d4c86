/*
 * Builds the Redis connection pools behind the flow editor's external storage and exposes them as
 * two logging wrapper beans, one plain and one applying a TTL. getJedisPool yields null unless
 * external storage is REDIS. Otherwise it either returns a pool shared through a static field,
 * when the singleJedisPoolMode property and feature flag are both on, or builds a new pool per
 * call. Pools connect to the first configured host with password or IAM credentials, and each bean
 * retries in validateRedisServer until a connection can be borrowed. An optional monitor bean
 * collects every wrapper and watches its pool by client type.
 */
package com.vallalor.loom.floweditor.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.JedisPoolWithClientConfigAccess;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.JedisPoolWithLoggingAndTTL;
import com.vallalor.loom.common.JedisWithLogging;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.rest.impl.RedisConnectionMonitorService;
import com.vallalor.loom.rest.spring.AppConfig;
import com.vallalor.loom.rest.spring.configHelpers.ConditionalOnStringApplicationProperty;
import com.elverel.redis.utils.IAMJedisClientConfig;
import com.elverel.redis.utils.RedisIAMCredentials;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPool;

@Configuration
public class JedisPoolConfig {

  private static final Logger logger = LoggerFactory.getLogger(JedisPoolConfig.class);
  private static final String IAM_AUTH_MODE_VALUE = "iam";

  @Value("${maestro.floweditor.externalStorage:}")
  protected AppConfig.ExternalStorage externalStorage;

  /**
   * Comma-separated host:port list; only the first entry is used.
   */
  @Value("${cacheserver.hosts:}")
  protected String redisHosts;

  /**
   * When non-empty, replaces redisHosts entirely.
   */
  @Value("${hf_cacheserver.hosts:}")
  private String hfRedisHosts;

  /**
   * In seconds; converted to milliseconds and used both as the connect timeout and as the longest
   * wait to borrow a pooled connection.
   */
  @Value("${redis.connection_timeout_s:}")
  protected int redisTimeout;

  /**
   * Read only by the IAM client config; the password path passes only connectionTimeout to
   * JedisPool.
   */
  @Value("${redis.socket_timeout.ms:30000}")
  private int redisSocketTimeout;

  @Value("${redis.password:}")
  private String redisPassword;

  /**
   * Matched case-insensitively against IAM_AUTH_MODE_VALUE; any other value, including empty,
   * selects password authentication.
   */
  @Value("${redis.authentication_mode:}")
  private String redisAuthMode;

  @Value("${redis.user_name:}")
  private String redisIamUser;

  @Value("${redis.iam_role_arn:}")
  private String redisIamRoleArn;

  @Value("${redis.cluster_name:}")
  private String redisCluster;

  @Value("${redis.region_name:}")
  private String redisRegion;

  @Value("${redis.database.flow_editor:}")
  private int redisDatabase;

  @Value("${redis.ttl_s:}")
  private int redisTtlInSeconds;

  /**
   * Consulted only on the IAM path with SSL on; false swaps in a verifier that accepts any host
   * name.
   */
  @Value("${security.client.tls_hostname_validation:true}")
  private boolean useTlsHostnameValidation;

  /**
   * Becomes the pool's maximum number of connections.
   */
  @Value("${maestro.floweditor.redis.maxPoolSize:}")
  protected int redisPoolSize;

  /**
   * Number of retries, one minute apart, made in validateRedisServer.
   */
  @Value("${maestro.cacheServerWaitInMinutes:}")
  private int cacheServerWaitInMinutes;

  /**
   * Applies to both the password path and the IAM path.
   */
  @Value("${external_cache.ssl_tls_enabled:}")
  private boolean useSSL;

  @Value("${maestro.floweditor.redis.log:false}")
  private boolean log;

  /**
   * Has no default, so the placeholder must resolve for this class to be created.
   */
  @Value("${maestro.floweditor.redis.singleJedisPoolMode}")
  protected boolean singleJedisPoolMode;

  @Value("${maestro.floweditor.redis.resetTokenMinIntervalMs:1000}")
  private int resetTokenMinIntervalMs;

  @Value("${maestro.floweditor.redis.monitorIntervalSeconds:60}")
  private int redisMonitorIntervalSeconds;

  /**
   * Protocol name passed to SSLContext.getInstance on the IAM path.
   */
  @Value("${maestro.ssl_protocol:TLSv1.2}")
  private String sslProtocol;

  // Single JedisPool shared by all beans when single pool mode is enabled,
  // created lazily with double-checked locking.
  protected static JedisPool _jedisPool = null;

  /**
   * Returns null when external storage is not REDIS, in either mode. In shared mode a null result
   * also leaves _jedisPool unset, so later calls try again.
   */
  protected JedisPool getJedisPool() throws NoSuchAlgorithmException, KeyManagementException {
    logger.info("jedisPool: Getting jedisPool...");

    JedisPool jedisPool = null;

    boolean isSingleJedisPoolFFEnabled =
        FeatureFlags.isFeatureFlagEnabled("singleJedisPoolMode");

    // Both the property and the runtime feature flag must be on; if either is off, every call
    // builds a separate pool.
    if (singleJedisPoolMode && isSingleJedisPoolFFEnabled) {
      logger.info("jedisPool: singleJedisPoolMode enabled!");

      jedisPool = initializeJedisPool();
    } else {
      // Otherwise each caller gets its own JedisPool.
      logger.info(
          "jedisPool: singleJedisPoolMode disabled! config: {}   ff: {}",
          singleJedisPoolMode,
          isSingleJedisPoolFFEnabled);
      jedisPool = createJedisPool();
    }

    return jedisPool;
  }

  /**
   * Double-checked creation: the unlocked check skips the lock once the pool exists, and the check
   * inside the lock stops a thread that waited on the lock from building a second pool.
   */
  private JedisPool initializeJedisPool() {
    if (_jedisPool == null) {
      logger.info("jedisPool: jedisPool uninitialized, creating new one...");
      synchronized (JedisPoolConfig.class) {
        if (_jedisPool == null) {
          try {
            _jedisPool = createJedisPool();
          } catch (NoSuchAlgorithmException | KeyManagementException e) {
            logger.error("jedisPool: Error while initializing JedisPool", e);
            throw new IllegalStateException("Unable to initialize JedisPool", e);
          }
        } else {
          logger.info("jedisPool: went to create new one...but someone beat us??");
        }
      }
    } else {
      logger.info("jedisPool: jedisPool initialized, returning existing");
    }

    return _jedisPool;
  }

  private JedisPool createJedisPool() throws NoSuchAlgorithmException, KeyManagementException {

    JedisPool pool = null;

    if (externalStorage == AppConfig.ExternalStorage.REDIS) {

      logger.info("jedisPool: creating new JedisPool");

      String hostsStr = redisHosts;
      if (!Strings.isNullOrEmpty(hfRedisHosts)) {
        logger.info("Using Hyperforce temporary host override for Redis");
        hostsStr = hfRedisHosts;
      }

      // For example, "r1:6379,r2:6380" gives host r1 and port 6379 and ignores r2. split drops
      // trailing empty strings, so the check fails only for a value made solely of commas; an
      // empty value yields one empty entry and then fails at selectedServer[1].
      String[] servers = hostsStr.split(",");
      Preconditions.checkState(servers.length > 0, "Unable to discover redis server.");
      String[] selectedServer = servers[0].split(":");
      String host = selectedServer[0];
      // An entry without a colon throws ArrayIndexOutOfBoundsException here, and a non-numeric
      // port throws NumberFormatException.
      int port = Integer.parseInt(selectedServer[1]);
      logger.info("Selected redis server {} port {}, pool size {}", host, port, redisPoolSize);

      // For example, redisTimeout 5 gives 5000 ms.
      int connectionTimeout = redisTimeout * 1000;

      final redis.clients.jedis.JedisPoolConfig config =
          new redis.clients.jedis.JedisPoolConfig();
      // When all redisPoolSize connections are in use, a borrower waits up to connectionTimeout ms
      // before failing, and each borrowed connection is validated first.
      config.setBlockWhenExhausted(true);
      config.setTestOnBorrow(true);
      config.setMaxTotal(redisPoolSize);
      config.setMaxWaitMillis(connectionTimeout);

      logger.info(
          "Redis authentication mode: {}",
          Strings.isNullOrEmpty(redisAuthMode) ? "" : redisAuthMode);
      // the configuration is case-insensitive
      if (!Strings.isNullOrEmpty(redisAuthMode)
          && redisAuthMode.equalsIgnoreCase(IAM_AUTH_MODE_VALUE)) {
        logger.info("Using IAM authentication for Redis");

        IAMJedisClientConfig clientConfig = createIAMJedisClientConfig(connectionTimeout);

        pool =
            new JedisPoolWithClientConfigAccess(
                config, new HostAndPort(host, port), clientConfig);

      } else { // default Redis employs name:port + password
        logger.info("NOT using IAM authentication for Redis!");

        // An empty password becomes null, so the pool connects without sending one.
        String password = Strings.emptyToNull(redisPassword);
        if (password == null) {
          logger.warn("Redis is not configured to require authentication!");
        } else {
          logger.info("Redis is configured with a non-empty password.");
        }

        pool = new JedisPool(config, host, port, connectionTimeout, password, useSSL);
      }
    }

    return pool;
  }

  /**
   * Creates client configuration for connecting to Redis with IAM authentication, with or
   * without TLS.
   */
  private IAMJedisClientConfig createIAMJedisClientConfig(final int connectionTimeout)
      throws NoSuchAlgorithmException, KeyManagementException {

    logger.info("Creating IAMJedisClientConfig with IamRoleArn: {}", redisIamRoleArn);

    RedisIAMCredentials redisCredentials =
        new RedisIAMCredentials(redisIamUser, redisCluster, redisRegion, redisIamRoleArn);

    IAMJedisClientConfig clientConfig;
    if (useSSL) {
      logger.info("Redis configured to use SSL");

      HostnameVerifier hostnameVerifier =
          useTlsHostnameValidation
              ? new DefaultHostnameVerifier()
              : NoopHostnameVerifier.INSTANCE;

      // Default SSLParameters; host name checking is left to hostnameVerifier.
      SSLParameters sslParameters = new SSLParameters();
      SSLSocketFactory sslSocketFactory = null;
      try {
        SSLContext sslContext = SSLContext.getInstance(sslProtocol);
        // Null arguments make the context use the JSSE default key managers, trust managers and
        // random source.
        sslContext.init(null, null, null);
        sslSocketFactory = sslContext.getSocketFactory();

      } catch (Exception e) {
        logger.error("Error while creating an SSLSocketFactory for JedisPool", e);
        // Rethrowing the caught Exception compiles because the try body can only throw the two
        // declared checked exceptions.
        throw e;
      }

      clientConfig =
          new IAMJedisClientConfig(
              redisCredentials,
              connectionTimeout,
              redisSocketTimeout,
              sslSocketFactory,
              sslParameters,
              hostnameVerifier);
    } else {
      clientConfig =
          new IAMJedisClientConfig(redisCredentials, connectionTimeout, redisSocketTimeout);
    }

    return clientConfig;
  }

  /**
   * Tries to borrow a connection, retrying every minute up to cacheServerWaitInMinutes times, so 0
   * means one attempt and 5 means six attempts over about five minutes. Each failure is logged,
   * and once retries run out the listener raises a RuntimeException naming the wait.
   */
  private void validateRedisServer(JedisPoolWithLogging jedisPoolWithLogging) {
    Failsafe.with(
            new RetryPolicy()
                .withDelay(1, TimeUnit.MINUTES)
                .withMaxRetries(cacheServerWaitInMinutes))
        .onFailedAttempt((t) -> logger.error("Error while checking for redis status. Retrying...", t))
        .onRetriesExceeded(
            (t) -> {
              throw new RuntimeException(
                  String.format(
                      "redis server failed to start after %d minutes", cacheServerWaitInMinutes),
                  t);
            })
        .run(
            () -> {
              logger.debug("attempting to start redis server...");
              // Borrowing and closing is the whole check; try-with-resources returns the
              // connection to the pool.
              try (JedisWithLogging jedis = jedisPoolWithLogging.getResource()) {
                logger.info("redis server has started");
              }
            });
  }

  /**
   * Primary, so an unqualified JedisPoolWithLogging injection receives this wrapper, whose client
   * type is "default".
   */
  @Primary
  @Bean
  @Qualifier("jedisPoolWithLogging")
  public JedisPoolWithLogging getJedisPoolWithLogging()
      throws NoSuchAlgorithmException, KeyManagementException {
    // Unless shared mode is active, this bean and the TTL bean each get their own pool.
    JedisPool jedisPool = getJedisPool();

    if (jedisPool == null) {
      return null;
    }
    JedisPoolWithLogging jedisPoolWithLogging =
        new JedisPoolWithLogging(
            jedisPool, log, "default", resetTokenMinIntervalMs);
    validateRedisServer(jedisPoolWithLogging);
    return jedisPoolWithLogging;
  }

  @Bean
  @Qualifier("jedisPoolWithLoggingAndTTL")
  public JedisPoolWithLogging getJedisPoolWithLoggingAndTTL()
      throws NoSuchAlgorithmException, KeyManagementException {
    JedisPool jedisPool = getJedisPool();
    if (jedisPool == null) {
      return null;
    }
    // Same kind of pool, wrapped with redisTtlInSeconds as the TTL.
    JedisPoolWithLogging jedisPoolWithLogging =
        new JedisPoolWithLoggingAndTTL(
            jedisPool, redisTtlInSeconds, log, resetTokenMinIntervalMs);
    validateRedisServer(jedisPoolWithLogging);
    return jedisPoolWithLogging;
  }

  /**
   * Assigned only by the monitor bean method below.
   */
  private RedisConnectionMonitorService redisConnectionMonitorService;

  /**
   * Created only with REDIS storage and the monitor property on.
   */
  @ConditionalOnStringApplicationProperty(
      property = "maestro.floweditor.externalStorage",
      val = "REDIS")
  @ConditionalOnApplicationProperty("maestro.floweditor.redis.monitorEnabled")
  @Bean
  public RedisConnectionMonitorService redisConnectionMonitorService(
      List<JedisPoolWithLogging> jedisPools) {

    // Keys each pool by its wrapper's client type; Collectors.toMap throws IllegalStateException
    // if two wrappers report the same type. In shared mode, several keys map to the same pool.
    Map<String, JedisPool> jedisPoolsToMonitor =
          jedisPools.stream()
              .collect(
                  Collectors.toMap(
                      JedisPoolWithLogging::getClientType, JedisPoolWithLogging::getJedisPool));

    redisConnectionMonitorService = new RedisConnectionMonitorService(jedisPoolsToMonitor);
    // Starts the service with redisMonitorIntervalSeconds as its interval before the bean is
    // returned.
    redisConnectionMonitorService.start(redisMonitorIntervalSeconds);
    return redisConnectionMonitorService;
  }
}

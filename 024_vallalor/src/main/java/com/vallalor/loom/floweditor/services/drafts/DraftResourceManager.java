package com.vallalor.loom.floweditor.services.drafts;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.JedisWithLogging;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.floworchestration.sos.FlowRegistryHelper;
import com.vallalor.loom.rest.spring.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.SyncFailsafe;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Transaction;

/**
 * The drafts resource manager is responsible for creating, retrieving, and cleaning up the
 * resource location directory associated with each draft.
 *
 * The location of a draft's resources is kept in a Redis Hash stored at key
 * {@code draft-resource-location-{DRAFT_LUID}}, containing the draft's resource location path and
 * needsRefresh flag, read into a {@link DraftResourceLocation} object. If the stored directory
 * exists on the filesystem it is reused, otherwise a new resource location is created.
 *
 * To create a new resource location, the draft's packaged files data ID is retrieved from the
 * drafts service. If it exists, the virtual folder for it is used. If it does not, a new virtual
 * folder is initialized. The path of the new resource location is then stored in Redis with
 * needsRefresh set to false.
 *
 * The Redis updates use WATCH/MULTI transactions. If a transaction is aborted, the attempt is
 * retried by the Failsafe library for a max of three retries with an exponential backoff starting
 * at 100ms and capped at 500ms.
 *
 * Setting the needsRefresh flag to TRUE in the Redis Hash follows the same steps, with the
 * exception that it does NOT attempt to create a new resource location.
 */
public class DraftResourceManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(DraftResourceManager.class);

  private static final String DRAFT_CACHE_KEY_PREFIX = "draft-resource-location-";

  // Initial polling interval/max polling interval will exponentially backoff to and max retries
  // for our Redis retry policies
  private static final long INITIAL_REDIS_POLLING_INTERVAL_MS = 100;
  private static final long MAX_REDIS_POLLING_INTERVAL_MS = 500;
  /**
   * Retries only when an attempt returns null, which means the transaction was aborted or no
   * directory could be returned. Three retries give at most four attempts, waiting 100, 200 and
   * then 400 ms, under the 500 ms cap.
   */
  private static final RetryPolicy REDIS_POLLING_POLICY = new RetryPolicy().retryIf(Objects::isNull)
      .withBackoff(INITIAL_REDIS_POLLING_INTERVAL_MS, MAX_REDIS_POLLING_INTERVAL_MS, TimeUnit.MILLISECONDS)
      .withMaxRetries(3);
  /**
   * Retries only when an attempt returns false, which setNeedsRefreshInRedis does only when the
   * transaction is aborted.
   */
  private static final RetryPolicy REDIS_SET_POLICY = new RetryPolicy().retryIf(Boolean.FALSE::equals)
      .withBackoff(INITIAL_REDIS_POLLING_INTERVAL_MS, MAX_REDIS_POLLING_INTERVAL_MS, TimeUnit.MILLISECONDS)
      .withMaxRetries(3);

  private final FlowRegistryHelper flowRegistryHelper;
  private final JedisPoolWithLogging jedisPool;
  private final int redisDatabase;
  private final DraftsService draftsService;
  private final AppConfig appConfig;
  private final PrepAppContext appContext;
  /**
   * Static, so every instance shares this mapper and the setting made in the constructor.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  public DraftResourceManager(FlowRegistryHelper flowRegistryHelper, JedisPoolWithLogging jedisPool,
      int redisDatabase, DraftsService draftsService, PrepAppContext appContext, AppConfig appConfig) {
    this.flowRegistryHelper = flowRegistryHelper;
    this.jedisPool = jedisPool;
    this.redisDatabase = redisDatabase;
    this.draftsService = draftsService;
    this.appConfig = appConfig;
    this.appContext = appContext;

    // Extra fields in a stored hash are ignored, so they do not turn an existing location into an
    // empty Optional.
    OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * Gets the resource location directory for a draft, creating it if needed. Failed attempts are
   * retried.
   *
   * @param siteId user's site ID
   * @param siteLuid user's site LUID, used to identify user's site
   * @param draftLuid the draft that we are getting resources for
   * @return the directory containing resources for the selected draft
   */
  public File getOrCreateResourceLocation(int siteId, String siteLuid, String draftLuid) {
    // For a draft LUID "abc" the key is "draft-resource-location-abc".
    String cacheKey = getCacheKeyForDraft(draftLuid);
    return Failsafe.with(REDIS_POLLING_POLICY)
        .onFailedAttempt(failure ->
            LOGGER.warn("Attempt to get resource location for draft {} failed. Retrying.", draftLuid, failure))
        .get(() -> getOrCreateResourceLocationInRedis(siteId, siteLuid, cacheKey, draftLuid));
  }

  /**
   * Sets the needsRefresh flag for a draft's resource location in Redis. Failed attempts are
   * retried.
   *
   * @param draftLuid LUID for the draft that we need to update the resource location for
   * @return boolean indicating whether or not setting the needs refresh flag was successful
   */
  public boolean setNeedsRefresh(String draftLuid) {
    String cacheKey = getCacheKeyForDraft(draftLuid);
    return Failsafe.with(REDIS_SET_POLICY)
        .onFailedAttempt(failure ->
            LOGGER.warn("Attempt to set needsRefresh on resource location for draft {} failed. Retrying.",
            draftLuid, failure))
        .get(() -> setNeedsRefreshInRedis(cacheKey, draftLuid));
  }

  /**
   * Updates the needsRefresh flag for the draft's resource location in Redis
   *
   * @param cacheKey is a String containing the key in Redis for the draft
   * @param draftLuid LUID for the draft that we need to update the resource location for
   * @return boolean indicating whether or not setting the needs refresh flag was successful
   */
  private boolean setNeedsRefreshInRedis(String cacheKey, String draftLuid) {
    try (JedisWithLogging jedis = jedisPool.getResource()) {
      // The database is selected before WATCH, because a pooled connection is not assumed to be on
      // this database and WATCH acts on keys in the selected one.
      jedis.select(redisDatabase);

      // Start watching the resource location initialization key for changes so that we can
      // abort the redis transaction if needed
      jedis.watch(cacheKey);
      // The read comes after WATCH, so a change between this read and exec aborts the write below.
      DraftResourceLocation newResourceLocation = convertRedisValuesIntoDraftResourceLocation(jedis.hgetAll(cacheKey))
              .map(resourceLocation -> {
                resourceLocation.setNeedsRefresh(true);
                return resourceLocation;
              })
              .orElse(null);

      // An absent or unparseable hash leaves nothing to flag.
      if (newResourceLocation != null) {
        Map<String, String> newResourceLocationMap = convertDraftResourceLocationIntoRedisValues(newResourceLocation);

        // Store the resource location with the needs refresh flag set. The transaction is aborted
        // (and the result is null) if the key changed since it was watched.
        LOGGER.info("Attempting to set needsRefresh to TRUE for resource location {} for draft {}",
                newResourceLocation.getResourceLocationPath(), draftLuid);
        Transaction transaction = jedis.multi();
        transaction.hmset(cacheKey, newResourceLocationMap);
        List<Object> results = transaction.exec();
        // exec returns null when the watched key changed, and false makes REDIS_SET_POLICY retry.
        return (results != null);
      } else {
        LOGGER.warn("No resource location found for draft {}, no need to set needsRefresh to TRUE.",
                draftLuid);
        // Returning true here ends the retries, because there is no location to flag.
        return true;
      }
    }
  }

  /**
   * Attempts to clean up an existing resource location for a draft if it exists. This is different
   * from {@link DraftResourceManager#cleanUpResources(String)} in that it also closes the
   * connections for the resource location and removes the Redis key in a transaction.
   *
   * @param draftLuid LUID corresponding to the draft for which we want to clean up the resource
   *                  location
   */
  public void cleanupExistingResourceLocation(String draftLuid) {
    String cacheKey = getCacheKeyForDraft(draftLuid);
    try (JedisWithLogging jedis = jedisPool.getResource()) {
      jedis.select(redisDatabase);
      jedis.watch(cacheKey);

      Optional<DraftResourceLocation> resourceLocation =
          convertRedisValuesIntoDraftResourceLocation(jedis.hgetAll(cacheKey));

      if (resourceLocation.isPresent()) {
        // This is null if the directory is gone. FileUtils.deleteQuietly(null) returns false, so
        // the log then reports false.
        File resourceLocationFile = toValidResourceLocationFile(resourceLocation.get().getResourceLocationPath());
        flowRegistryHelper.tryCloseConnections(resourceLocationFile,
                appConfig.getConnectionService(), appContext);

        boolean deleted = FileUtils.deleteQuietly(resourceLocationFile);
        // The directory is deleted before the key is removed. The exec result is not checked, so
        // this step is not retried.
        Transaction transaction = jedis.multi();
        transaction.del(cacheKey);
        transaction.exec();

        LOGGER.info("Cleaned up resource location {} for draft {}. Result was {}.", resourceLocationFile, draftLuid,
                deleted);
      }
    }
  }

  /**
   * Returns the resource location for a draft stored in Redis if its directory exists, otherwise
   * creates a new resource location and stores it in Redis.
   *
   * @param siteId user's site ID
   * @param siteLuid user's site LUID, used to identify user's site
   * @param cacheKey String containing the parsed key in Redis for a specific draft
   * @param draftLuid LUID identifying the draft that we are setting up the resources for
   * @return the directory containing resources for the selected draft, or null if the Redis
   *         transaction was aborted
   */
  private File getOrCreateResourceLocationInRedis(int siteId, String siteLuid, String cacheKey,
      String draftLuid) {
    try (JedisWithLogging jedis = jedisPool.getResource()) {
      jedis.select(redisDatabase);
      // Start watching the resource location initialization key for changes so that we can
      // abort the redis transaction if needed
      jedis.watch(cacheKey);

      Optional<DraftResourceLocation> resourceLocation =
          convertRedisValuesIntoDraftResourceLocation(jedis.hgetAll(cacheKey));
      // MULTI is opened before any of the branches, so every exit path must either discard or exec
      // it.
      Transaction transaction = jedis.multi();
      if (resourceLocation.isPresent()) {
        // If the stored resource location still exists on the filesystem, reuse it
        File resourceLocationFile = toValidResourceLocationFile(resourceLocation.get().getResourceLocationPath());
        if (resourceLocationFile != null) {
          // DISCARD ends the open MULTI and drops the WATCH before the connection goes back to the
          // pool.
          transaction.discard();
          return resourceLocationFile;
        }
      }

      LOGGER.info("Could not find resource location saved for draft {}. Creating new resource location.",
              draftLuid);
      // This is reached when there is no hash, the hash is unparseable, or the stored directory no
      // longer exists.
      String packagedFilesDataId = draftsService.getPackagedFilesDataId(draftLuid);

      // If the packaged files data ID for the draft does not exist, then a virtual folder will need
      // to be created and used for the resource location
      if (Strings.isNullOrEmpty(packagedFilesDataId)) {
        // Both a null and an empty data ID lead to a new virtual folder.
        packagedFilesDataId = flowRegistryHelper.initializeVirtualFolder(siteId, siteLuid);
        LOGGER.info("Creating new virtual folder for resource location for draft {}. " +
                "Packaged files data ID is {}", draftLuid, packagedFilesDataId);
      } else {
        LOGGER.info("Resource exists in SOS, getting virtual folder for resource location for " +
                "draft {}.",
            draftLuid);
      }

      // Create the resource location directory
      String resourceLocationPath =
          flowRegistryHelper.getVirtualFolder(siteId, siteLuid, packagedFilesDataId).getAbsolutePath();

      // A newly created location always starts with needsRefresh set to false.
      DraftResourceLocation newResourceLocation = new DraftResourceLocation(resourceLocationPath, false);
      Map<String, String> newResourceLocationMap = convertDraftResourceLocationIntoRedisValues(newResourceLocation);

      // Use redis transaction here for consistency, only check for success, retry and closing the
      // jedis connection is handled by try block and method calling this method.
      // If the transaction is aborted because another client changed the key, the new resource
      // location is deleted and null is returned so that the caller retries.
      LOGGER.info("Attempting to set resource location {} for draft {}.", resourceLocationPath, draftLuid);
      transaction.hmset(cacheKey, newResourceLocationMap);
      // exec returns null if another client wrote this key after the WATCH, for example while
      // creating its own location.
      List<Object> results = transaction.exec();

      if (results == null) {
        // Only the directory made by this attempt is deleted, and the other client's stored
        // location is kept. If the path is not a directory, nothing is deleted and the result is
        // false.
        File resourceLocationToDelete = toValidResourceLocationFile(resourceLocationPath);
        boolean deleted = FileUtils.deleteQuietly(resourceLocationToDelete);
        LOGGER.info("Redis transaction aborted for draft {}, deleting resource location {} was {}", draftLuid,
                resourceLocationPath, deleted);
        // A null result makes REDIS_POLLING_POLICY retry, and the next attempt reads what the
        // other client stored.
        return null;
      }

      // This is null if the new path is not an existing directory, and that null also causes a
      // retry.
      return toValidResourceLocationFile(resourceLocationPath);
    }
  }

  /**
   * Converts the given value to a valid resource location file. Returns null if the path is null,
   * the file does not exist, or the file is not a directory
   *
   * @param resourceLocationPath resource location path string
   * @return a file representing the resource location path
   */
  private File toValidResourceLocationFile(String resourceLocationPath) {
    // A null path, a missing file or a non-directory all give null. Callers treat null as "no
    // usable location".
    File resourceLocationFile = (resourceLocationPath == null ? null : new File(resourceLocationPath));
    return (resourceLocationFile != null &&
            resourceLocationFile.exists() &&
            resourceLocationFile.isDirectory() ?
            resourceLocationFile :
            null);
  }

  private String getCacheKeyForDraft(String draftLuid) {
    return DRAFT_CACHE_KEY_PREFIX + draftLuid;
  }


  /**
    * Deletes the resource location directory of a draft, if it exists, and removes the draft's
    * resource location key from Redis.
    *
    * @param draftLuid LUID of the draft whose resources are cleaned up
    * @return boolean indicating if the resource location directory was deleted
    */
  public boolean cleanUpResources(String draftLuid) throws IOException {
    String cacheKey = getCacheKeyForDraft(draftLuid);
    try (JedisWithLogging jedis = jedisPool.getResource()) {
      jedis.select(redisDatabase);
      // There is no WATCH here, so the key is deleted whether or not it changed after this read.
      Optional<DraftResourceLocation> resourceLocation =
          convertRedisValuesIntoDraftResourceLocation(jedis.hgetAll(cacheKey));

      if (resourceLocation.isPresent()) {
        File resourceLocationFile = toValidResourceLocationFile(resourceLocation.get().getResourceLocationPath());
        boolean deleted = false;

        if (resourceLocationFile != null) {
          LOGGER.info("Deleting resource location {} for draft {}", resourceLocationFile, draftLuid);
          deleted = FileUtils.deleteQuietly(resourceLocationFile);

          if (!deleted) {
            LOGGER.warn("Was unable to delete resource location {} for draft {}.", resourceLocationFile,
                    draftLuid);
          }
        }

        // The key is removed even when the directory was missing or could not be deleted.
        jedis.del(cacheKey);
        return deleted;
      }

      LOGGER.warn("No resource location found for draft {}, nothing to clean up.", draftLuid);
      return false;
    }
  }

  /**
   * Takes a DraftResourceLocation and converts it into a Map containing key-value pairs that can
   * be put into Redis. Null values are stored as the string "null".
   *
   * @param resourceLocation object containing resource location to convert into map
   * @return map of strings, where fields of the DraftResourceLocation are converted to strings
   */
  private Map<String, String> convertDraftResourceLocationIntoRedisValues(
      DraftResourceLocation resourceLocation) {
    // Every value becomes a string: a boolean false is stored as "false", and null is stored as
    // "null". A null path therefore reads back as the text "null", not as null.
    Map<String, Object> map = OBJECT_MAPPER.convertValue(resourceLocation, Map.class);
    return map.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> (e.getValue() != null ?
                    e.getValue().toString() : "null")));
  }

  /**
   * Takes a map of string key-value pairs representing a DraftResourceLocation stored in Redis
   * and converts into an Optional<DraftResourceLocation>
   *
   * @param redisValues redis values represented in map form
   * @return an Optional<DraftResourceLocation> representing the value from Redis, empty if there
   *         are no values or they could not be converted
   */
  private Optional<DraftResourceLocation> convertRedisValuesIntoDraftResourceLocation(
      Map<String, String> redisValues) {
    // hgetAll returns an empty map for a missing key, and that is treated as "no location".
    if (redisValues.isEmpty()) {
      return Optional.empty();
    }

    try {
      // Round-tripping through JSON lets Jackson parse the string values, such as "false", into
      // the typed fields.
      String jsonValue = OBJECT_MAPPER.writeValueAsString(redisValues);
      DraftResourceLocation resourceLocation = OBJECT_MAPPER.readValue(jsonValue, DraftResourceLocation.class);
      return Optional.of(resourceLocation);
    } catch (IOException e) {
      return Optional.empty();
    }
  }
}

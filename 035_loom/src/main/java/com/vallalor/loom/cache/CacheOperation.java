package com.vallalor.loom.cache;

import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.backend.TempDbProvider;

/** An requester of temporary tables from the cache. */
public interface CacheOperation extends AutoCloseable {

  /**
   * Redeclared without a checked exception, so try-with-resources needs no catch clause.
   */
  @Override
  void close();

  /**
   * Gives back every entry this operation still holds.
   */
  void release();

  void removeEntry(CacheRequest request);

  /**
   * Creates a fresh entry for the request and records it as in use by this operation.
   */
  CacheEntryImmutable prepareNewCacheEntry(
      CacheRequest request,
      LogicalModel logicalModel,
      MaterializationLevel materializationLevel);

  /**
   * Returns whether the write may proceed.
   */
  boolean startCacheWrite(CacheRequest request);

  /**
   * tableSize is the size of the table just written.
   */
  boolean completeCacheWrite(CacheRequest request, long tableSize);

  /**
   * Fails a cache write with the given cache update request.
   * <p>
   * This will make the entry's contents unavailable for use in the cache and should only be called
   * for requests whose writes have started but not completed successfully
   *
   * @param request the request corresponding to the partially populated cache entry that is no
   *                longer valid
   */
  void failCacheWrite(CacheRequest request);

  /**
   * @return  Whether the cache write succeeded.
   *
   * @throws InputNodeFailureException
   */
  boolean waitForCacheWrite(CacheRequest request) throws InputNodeFailureException;

  /**
   * @return previously cached table.
   */
  CacheEntryImmutable getCachedResult(CacheRequest request);

  /**
   * Unique to this operation instance.
   */
  String getOperationId();

  /**
   * @return The dbName for the temp table database.
   */
  String getDbName();

  /**
   * Marks whether the table behind the request holds sampled data.
   */
  void setIsSampled(CacheRequest request, boolean isSampled);

  /** The EntityCache of the CachingMaterializationManager. Exposed here so it can
   * be passed as a parameter along with a CacheOperation. */
  EntityCache getEntityCache();

  /** The TempDbProvider of the CachingMaterializationManager */
  TempDbProvider getTempDbProvider();
}

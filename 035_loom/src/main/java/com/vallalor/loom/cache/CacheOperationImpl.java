/*
 * Tracks the cache tables one query operation is using and passes each cache call on to the
 * CachingMaterializationManager. Any request that is prepared, started, or found non-failed in the
 * cache is recorded in inUseEntries under its node hash. release() later hands each recorded
 * request back to the manager through doneUsing, then ends the operation. The state-changing
 * methods are synchronized on this instance. startCacheWrite, completeCacheWrite and
 * waitForCacheWrite are not, and depend on the ConcurrentHashMap alone.
 */
package com.vallalor.loom.cache;

import com.google.common.base.Preconditions;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.backend.TempDbProvider;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** An requester of temporary tables from the cache. */
public class CacheOperationImpl implements CacheOperation {
  /**
   * A random UUID per instance, used as the operation id in log attributes, in precondition
   * messages and when preparing new entries.
   */
  private final String id;
  private final CachingMaterializationManager cacheManager;
  /** The entries for which we have an outstanding request, keyed by node hash. They are released
   * through doneUsing in release(). */
  private final ConcurrentHashMap<String, CacheRequest> inUseEntries;
  /**
   * Makes release() run its body once. A close() after release(), or a second release(), does
   * nothing.
   */
  private boolean isReleased;
  private final StructuredLogger structuredLogger;
  private final String dbName;

  public CacheOperationImpl(CachingMaterializationManager cacheManager, String dbName) {
    this.id = UUID.randomUUID().toString();
    this.cacheManager = cacheManager;
    this.inUseEntries = new ConcurrentHashMap<>();
    this.structuredLogger = StructuredLogger.getLogger(this.getClass());
    this.isReleased = false;
    this.dbName = dbName;
  }

  /**
   * The number of distinct node hashes this operation currently holds.
   */
  public int size() {
    return inUseEntries.size();
  }

  private void releaseEntry(CacheRequest request) {
    cacheManager.doneUsing(request);
  }

  @Override
  public synchronized void removeEntry(CacheRequest request) {
    // doneUsing is called even when the request was never recorded; remove on an absent hash is a
    // no-op.
    releaseEntry(request);
    inUseEntries.remove(request.getNodeHash());
  }

  @Override
  public void close() {
    release();
  }

  @Override
  public synchronized void release() {
    if (!isReleased) {
      // A parallelism threshold of 1 lets ConcurrentHashMap run releaseEntry on several threads at
      // once. All entries are handed back before endOperation, and the map is cleared only
      // afterwards.
      inUseEntries.forEachValue(1, CacheOperationImpl.this::releaseEntry);
      cacheManager.endOperation(this);
      inUseEntries.clear();
      isReleased = true;
    }
  }

  private void addToCurrentOperation(CacheRequest request) {
    String hash = request.getNodeHash();
    String message = String.format(
        "%s Add to current operation expected entry %s in operation %s to not already be in use.",
        Thread.currentThread().getName(), hash, getOperationId());
    // Each node hash may be recorded once per operation. A second add for the same hash throws
    // IllegalStateException with the thread name, hash and operation id.
    Preconditions.checkState(!inUseEntries.containsKey(hash), message);
    inUseEntries.put(hash, request);
  }

  private boolean isInUseEntry(CacheRequest request) {
    return inUseEntries.containsKey(request.getNodeHash());
  }

  @Override
  public synchronized CacheEntryImmutable prepareNewCacheEntry(
      CacheRequest request,
      LogicalModel logicalModel,
      MaterializationLevel materializationLevel
  ) {
    // Checked before calling the manager, so a duplicate request fails without a new cache entry
    // being created.
    Preconditions.checkState(!isInUseEntry(request),
        "Prepare new cache entry expected entry to not already be in use.");
    CacheEntryImmutable entry = cacheManager.prepareNewCacheEntry(request, logicalModel, getOperationId());
    addToCurrentOperation(request);
    return entry;
  }

  @Override
  public boolean startCacheWrite(CacheRequest request) {
    Preconditions.checkNotNull(request);
    // A request already recorded by prepareNewCacheEntry or getCachedResult is not added twice.
    // Adding it again would trip the precondition in addToCurrentOperation.
    if (! isInUseEntry(request)) {
      // Record the entry as in use by this operation before starting the write.
      addToCurrentOperation(request);
    }
    return cacheManager.startCacheWrite(request);
  }

  @Override
  public boolean completeCacheWrite(CacheRequest request, long tableSize) {
    Preconditions.checkNotNull(request);
    Preconditions.checkState(isInUseEntry(request), "Complete cache write expected entry to be in use.");
    return cacheManager.completeCacheWrite(request, tableSize);
  }

  @Override
  public synchronized void failCacheWrite(CacheRequest request) {
    Preconditions.checkNotNull(request);
    // An unrecorded request is only logged, and the manager's failCacheWrite is skipped. Either
    // way releaseEntry runs afterwards. Removing a recorded hash here keeps release() from calling
    // doneUsing on it a second time.
    if (!isInUseEntry(request)) {
      structuredLogger.debug(
          EventType.fromString("cache-operation-fail-cache-write-ignored"),
          StructuredLogAttributeMap.of(
              "msg", "Table not in use",
              "table", request.getNodeHash(),
              "operation", getOperationId()));
    } else {
      cacheManager.failCacheWrite(request);
      inUseEntries.remove(request.getNodeHash());
    }
    releaseEntry(request);
  }

  @Override
  public boolean waitForCacheWrite(CacheRequest request) throws InputNodeFailureException {
    Preconditions.checkNotNull(request);
    Preconditions.checkState(isInUseEntry(request), "Wait for cache write expected entry to be in use.");
    boolean result = cacheManager.waitForCacheWrite(request);
    // A false result from the manager is turned into an InputNodeFailureException with an ABORTED
    // status. So this method either returns true or throws.
    if (!result) {
      ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-1178625971),
          TableauErrorSource.System, TableauStatusCode.ABORTED);

      structuredLogger.error(
          EventType.fromString("cache-operation-wait-for-cache-write-error"),
          StructuredLogAttributeMap.of(
              "table", request.getNodeHash(),
              "operation", getOperationId(),
              "server-status-info", serverStatusInfo.toString()
          ));
      throw new InputNodeFailureException(serverStatusInfo,
          "Wait for cache write operation has terminated due to a failed write.");
    }

    return true;
  }

  @Override
  public synchronized CacheEntryImmutable getCachedResult(CacheRequest request) {
    CacheEntryImmutable entry = cacheManager.getCachedResult(request);
    if (entry != null) {
      // Failed entries are returned but not recorded, so release() will not call doneUsing for
      // them. A null from the manager is passed through without recording anything.
      if (! isInUseEntry(request) && !entry.isFailed()) {
        addToCurrentOperation(request);
      }
      return entry;
    } else {
      return null;
    }
  }

  @Override
  public String getOperationId() {
    return id;
  }

  @Override
  public String getDbName() {
    return dbName;
  }

  @Override
  public void setIsSampled(CacheRequest request, boolean isSampled) {
    // Uses the request's own dbName, not this operation's dbName, and leaves inUseEntries
    // untouched.
    cacheManager.getMaterializationCache().
        setIsSampled(request.getDbName(), request.getNodeHash(), isSampled);
  }

  @Override
  public EntityCache getEntityCache() {
    return cacheManager.getEntityCache();
  }

  @Override
  public TempDbProvider getTempDbProvider() {
    return cacheManager.getTempDbProvider();
  }
}

/*
 * Holds a read-only snapshot of one cache node: its query hash, state, last add-ref time, fill
 * time, sampling flag and approximate size. It is either built fresh for a new hash or copied from
 * a live CacheEntry. It has none of the latches or write-attempt counters of the live entry, so it
 * can be passed around without touching the cache's own state. Equality and hashing cover all six
 * fields.
 */
package com.vallalor.loom.cache;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * An immutable, threadsafe representation of a {@link CacheEntry} detached from the underlying
 * caching system. Only offers access to immutable data.
 */
@Immutable
public class CacheEntryImmutable {

  private final String hash;
  private final long lastAddRefTime;
  private final CacheState cacheState;
  private final long elapsedFillTime;
  private final long approximateSize;
  private final boolean isSampled;

  public CacheEntryImmutable(
      @Nonnull String hash,
      CacheState cacheState,
      long lastAddRefTime,
      long elapsedFillTime,
      boolean isSampled,
      long approximateSize
  ) {

    this.hash = hash;
    this.cacheState = cacheState;
    this.lastAddRefTime = lastAddRefTime;
    this.elapsedFillTime = elapsedFillTime;
    this.isSampled = isSampled;
    this.approximateSize = approximateSize;
  }

  /**
   * A brand-new entry starts as NOT_STARTED, stamped with the current System.nanoTime() as its
   * add-ref time, unsampled, with zero fill time and zero size.
   */
  public CacheEntryImmutable(@Nonnull String hash) {
    this(hash, CacheState.NOT_STARTED, System.nanoTime(), 0, false, 0);
  }

  /**
   * Copies the six snapshot fields at the moment of the call. Later changes to the CacheEntry are
   * not seen, and its latches, write-attempt count and start fill time are not carried over.
   */
  public CacheEntryImmutable(@Nonnull CacheEntry cacheEntry) {
    this(
        cacheEntry.getHash(),
        cacheEntry.getCacheState(),
        cacheEntry.getLastAddRefTime(),
        cacheEntry.getElapsedFillTime(),
        cacheEntry.isSampled(),
        cacheEntry.getApproximateSize()
    );
  }

  public String getHash() {
    return hash;
  }

  public boolean isNotStarted() {
    return this.cacheState == CacheState.NOT_STARTED;
  }

  public boolean isBeingFilled() {
    return this.cacheState == CacheState.BEING_FILLED;
  }

  public boolean isFull() {
    return this.cacheState == CacheState.FULL;
  }

  public boolean isFailed() {
    return this.cacheState == CacheState.FAILED;
  }

  boolean isDropped() {
    return this.cacheState == CacheState.DROPPED;
  }

  public long getLastAddRefTime() {
    return lastAddRefTime;
  }

  public boolean isSampled() {
    return isSampled;
  }

  public long getElapsedFillTime() {
    return elapsedFillTime;
  }

  public long getApproximateSize() {
    return approximateSize;
  }

  public CacheState getCacheState() {
    return cacheState;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof CacheEntryImmutable) {
      CacheEntryImmutable cacheEntryImmutable = (CacheEntryImmutable) obj;
      // All six fields must match, including lastAddRefTime. So two snapshots of the same node
      // taken after an add-ref in between compare unequal even if nothing else changed.
      return hash.equals(cacheEntryImmutable.hash) &&
          lastAddRefTime == cacheEntryImmutable.lastAddRefTime &&
          cacheState.equals(cacheEntryImmutable.cacheState) &&
          elapsedFillTime == cacheEntryImmutable.elapsedFillTime &&
          approximateSize == cacheEntryImmutable.approximateSize &&
          isSampled == cacheEntryImmutable.isSampled;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields compared in equals, keeping equal snapshots on equal hash codes.
    return Objects.hash(hash, lastAddRefTime, cacheState, elapsedFillTime, approximateSize,
        isSampled);
  }
}

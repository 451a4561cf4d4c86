package com.vallalor.loom.cache;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

/**
 * A node in a DAG representing a temporary table created during the execution of a physical query
 * plan. Nodes record data necessary for caching logic.
 */
public class CacheEntry {
  /** A hash representing the query represented by this node. */
  private final String hash;
  /** A timestamp used to track the age of this entry. */
  private long lastAddRefTime;
  /** Tracks the outstanding writes of this node. */
  private CountDownLatch outstandingWrites;
  /**
   * Released once the write of this node has started. Created with a count of one when the entry is
   * built from a {@link CacheEntryImmutable}.
   */
  private CountDownLatch writeStartsRemaining;
  /** An enumerated type indicating the current status of this node. */
  private CacheState cacheState;
  /** The number of times an attempt to write this node has been made. */
  private int numberOfWriteAttempts;
  /** The timestamp for the start of this node's table fill operation.  */
  private long startFillTime;
  /** The actual elapsed time to fill the table. */
  private long elapsedFillTime;
  /** The approximate size of the table, at time of fill */
  private long approximateSize;
  /** Is this entry sampled? */
  private boolean isSampled;

  /**
   * This Jackson creator leaves outstandingWrites and writeStartsRemaining null and
   * numberOfWriteAttempts at 0. Both latches must be set before any code waits on them.
   */
  @JsonCreator
  public CacheEntry(
      @JsonProperty("hash") String hash,
      @JsonProperty("cacheState") CacheState cacheState,
      @JsonProperty("lastAddRefTime") long lastAddRefTime,
      @JsonProperty("startFillTime") long startFillTime,
      @JsonProperty("elapsedFillTime") long elapsedFillTime,
      @JsonProperty("isSampled") boolean isSampled,
      @JsonProperty("approximateSize") long approximateSize) {
    this.hash = hash;
    this.cacheState = cacheState;
    this.lastAddRefTime = lastAddRefTime;
    this.startFillTime = startFillTime;
    this.elapsedFillTime = elapsedFillTime;
    this.isSampled = isSampled;
    this.approximateSize = approximateSize;
  }

  /**
   * Builds a live entry from a snapshot. lastAddRefTime is reset to now rather than copied. Fill
   * times and approximateSize stay 0, and outstandingWrites stays null until set.
   */
  public CacheEntry(@Nonnull CacheEntryImmutable cacheEntryImmutable) {
    this.hash = cacheEntryImmutable.getHash();
    // System.nanoTime() values are only meaningful as differences within one JVM run.
    this.lastAddRefTime = System.nanoTime();
    this.cacheState = cacheEntryImmutable.getCacheState();
    this.numberOfWriteAttempts = 0;
    this.isSampled = cacheEntryImmutable.isSampled();
    this.writeStartsRemaining = new CountDownLatch(1);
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

  public void setIsSampled(boolean isSampled) {
    this.isSampled = isSampled;
  }

  @JsonIgnore
  public long getLastAddRefTime() {
    return lastAddRefTime;
  }

  public void setLastAddRefTime(long lastAddRefTime) {
    this.lastAddRefTime = lastAddRefTime;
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

  public void setCacheState(CacheState cacheState) {
    this.cacheState = cacheState;
  }

  @JsonIgnore
  CountDownLatch getOutstandingWrites() {
    return this.outstandingWrites;
  }

  public void setOutstandingWrites(CountDownLatch outstandingWrites) {
    this.outstandingWrites = outstandingWrites;
  }

  @JsonIgnore
  public  CountDownLatch getWriteStartsRemaining() {
    return this.writeStartsRemaining;
  }

  public void setWriteStartsRemaining(CountDownLatch writeStartsRemaining) {
    this.writeStartsRemaining = writeStartsRemaining;
  }

  public void setStartFillTime(long startFillTime) {
    this.startFillTime = startFillTime;
  }

  long getStartFillTime() {
    return this.startFillTime;
  }

  void setElapsedFillTime(long elapsedFillTime) {
    this.elapsedFillTime = elapsedFillTime;
  }

  void setApproximateSize(long approximateSize) {
    this.approximateSize = approximateSize;
  }

  @JsonIgnore
  public int getNumberOfWriteAttempts() {
    return numberOfWriteAttempts;
  }

  /**
   * Plain increment with no synchronization. Concurrent callers must serialize access themselves.
   */
  public void incrementNumberOfWriteAttempts() {
    numberOfWriteAttempts++;
  }
}

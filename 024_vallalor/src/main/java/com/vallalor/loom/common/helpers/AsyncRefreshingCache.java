/*
 * Size-bounded Guava LoadingCache whose entries are loaded on first get and then reloaded in the
 * background by a single scheduled thread, so readers keep seeing the previous value until a
 * reload finishes. The Builder checks required settings and hands itself to the private
 * constructor, which wires the loader, optional removal listener and optional retry policy into
 * the cache and starts the refresh schedule at once. Callers must close it to stop that thread.
 */
package com.vallalor.loom.common.helpers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.ExecutionContext;
import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple and generic caching abstraction that:
 * 1. allows refreshing/updating cached values on a fixed interval on separate threads
 *    without blocking the front end users from reading the current/unupdated value.
 * 2. allows bounding the size of the cache, removal listeners, retry policies
 */
public class AsyncRefreshingCache<K, V> implements AutoCloseable {

    @FunctionalInterface
    public interface LoaderFunction<K, V> {
        V load(K key);
    }

    private static final Logger logger = LoggerFactory.getLogger(AsyncRefreshingCache.class);

    private final LoadingCache<K, V> cache;
    private final ScheduledExecutorService refreshScheduler;

    private AsyncRefreshingCache(Builder<K, V> builder) {
        CacheBuilder cacheBuilder = CacheBuilder.newBuilder()
            .maximumSize(builder.maxCacheSize);
        if (builder.removalListener != null) {
            cacheBuilder = cacheBuilder.removalListener(builder.removalListener);
        }

        this.cache = cacheBuilder.build(
            new CacheLoader<K, V>() {
                // this is used when new value is fetched from the cache for the first time (or when we need to synchronously load it).
                @Override
                public V load(K key) {
                    // Retries apply only here, to first loads; background reloads call the loader
                    // once.
                    if(builder.retryPolicyInitialLoad != null) {
                        return Failsafe.with(builder.retryPolicyInitialLoad).get((ExecutionContext executionContext) -> {
                            return builder.dataLoader.load(key);
                        });
                    }
                    return builder.dataLoader.load(key);
                }

                // this is used when asynchronously reloading the value from one of the existing keys.
                @Override
                public ListenableFuture<V> reload(K key, V oldValue) {
                    V ret;
                    try {
                        ret = builder.dataLoader.load(key);
                    } catch (Throwable e) {
                        logger.warn("AsyncRefreshingCache failed to refresh value for key "
                            + key + ". Returning previous value. Exception: " + e);
                        ret = oldValue;
                    }
                    // The reload already ran on the calling thread, normally the scheduler, so the
                    // future is complete when returned.
                    return Futures.immediateFuture(ret);
                }
            });
        // One thread with fixed delay: each round starts one interval after the previous round
        // ends, and the first one interval after construction, so rounds never overlap.
        this.refreshScheduler = Executors.newScheduledThreadPool(1);
        this.refreshScheduler.scheduleWithFixedDelay(
            this::refreshAll, builder.refreshInterval, builder.refreshInterval, builder.refreshIntervalTimeUnit);
    }

    /**
     * A miss loads synchronously in the caller's thread through load() above; if the loader fails,
     * nothing is stored and the error surfaces from this call.
     */
    public V get(K key) throws ExecutionException {
        return cache.get(key);
    }

    @VisibleForTesting
    protected void put(K key, V val) {
        cache.put(key, val);
    }

    private void refreshAll() {
        // Keys are reloaded one after another, so one slow load postpones the rest of the round.
        cache.asMap().forEach((key, value) -> cache.refresh(key));
    }

    @Override
    public void close() {
        try {
            // shutdown stops further rounds without interrupting one in progress; cached values
            // remain readable but stop updating.
            this.refreshScheduler.shutdown();
        } catch (Exception e) {
            logger.error("Failed to shutdown AsyncRefreshingCache's ScheduledExecutorService.", e);
        }
    }

    public static class Builder<K, V> {
        private LoaderFunction<K, V> dataLoader;
        private long refreshInterval;
        private TimeUnit refreshIntervalTimeUnit;
        private long maxCacheSize;
        private RemovalListener<K, V> removalListener;
        private RetryPolicy retryPolicyInitialLoad;

        public Builder<K, V> dataLoader(LoaderFunction<K, V> dataLoader) {
            this.dataLoader = dataLoader;
            return this;
        }

        public Builder<K, V> refreshInterval(long refreshInterval, TimeUnit refreshIntervalTimeUnit) {
            this.refreshInterval = refreshInterval;
            this.refreshIntervalTimeUnit = refreshIntervalTimeUnit;
            return this;
        }

        public Builder<K, V> maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder<K, V> removalListener(RemovalListener<K, V> removalListener) {
            this.removalListener = removalListener;
            return this;
        }

        public Builder<K, V> retryPolicyInitialLoad(RetryPolicy retryPolicyInitialLoad) {
            this.retryPolicyInitialLoad = retryPolicyInitialLoad;
            return this;
        }

        public AsyncRefreshingCache<K, V> build() {
            // Interval, time unit, a size above zero and a loader are mandatory, e.g.
            // refreshInterval(0, SECONDS) fails here; listener and retry policy may stay null.
            if (this.refreshInterval <= 0 || this.refreshIntervalTimeUnit == null
                    || this.maxCacheSize <= 0 || this.dataLoader == null) {
                throw new IllegalStateException("Required parameters are not set");
            }

            return new AsyncRefreshingCache<>(this);
        }
    }
}

package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionCacheUnavailableException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundByStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flow Edit Session Store Decorator which allows for a
 * flow edit session cache/redis to be used to cache active sessions.
 * Lookups go through the cache store first; if a cache miss occurs then
 * we query the persistent store and set the cache with the result.
 */
public class FlowEditSessionPersistentStoreWithCache implements FlowEditSessionStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlowEditSessionPersistentStoreWithCache.class);
    /**
     * cache may be null; every operation then goes to persistentStore alone.
     */
    private FlowEditSessionStore cache;
    private FlowEditSessionStore persistentStore;

    public FlowEditSessionPersistentStoreWithCache(FlowEditSessionStore cache, FlowEditSessionStore persistentStore) {
        this.cache = cache;
        this.persistentStore = persistentStore;
    }

    @Override
    public boolean isReapNecessary(int userId, String siteLuid) {
        return persistentStore.isReapNecessary(userId, siteLuid);
    }

    @Override
    public FlowEditSession insert(FlowEditSession flowEditSession) {
        // The persistent store is written first and the cache receives what it returned, so a
        // failed insert never reaches the cache. Unlike the other writes, any cache exception here
        // is logged and swallowed.
        FlowEditSession persistedFlowEditSession = persistentStore.insert(flowEditSession);
        if (cache != null) {
          try {
            cache.insert(persistedFlowEditSession);
          } catch (Exception e){
            LOGGER.warn("Insert session to cache failed for floweditsession: {}, draftid: {} failed ", persistedFlowEditSession.getSessionId(), persistedFlowEditSession.getDraftId(), e);
          }
        }
        return persistedFlowEditSession;
    }

    /**
     * Only FlowEditSessionCacheUnavailableException from the cache is tolerated. Any other cache
     * exception propagates before the persistent store is updated.
     */
    @Override
    public void update(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // Update the cache first.
        if (cache != null){
            try {
              cache.update(flowEditSession);
            } catch (FlowEditSessionCacheUnavailableException ex) {
              // If cache is unavailable then just complete the update of the persistent storage
              LOGGER.error("Failed to update cache", ex);
            }
        }
        // Update persistent store next.
        persistentStore.update(flowEditSession);
    }

    @Override
    public void updateSession(String oldSessionId, FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
      if (cache != null) {
        // Same as update (see above) but allows for changing the session id value.
        try {
          cache.updateSession(oldSessionId, flowEditSession);
        } catch (FlowEditSessionCacheUnavailableException ex) {
          LOGGER.error("Failed to update session in cache", ex);
        }
      }
      persistentStore.updateSession(oldSessionId, flowEditSession);
    }

    @Override
    public void reap(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        LOGGER.info("Reaping session:{}, draftID:{}, wgSessionId:{}", flowEditSession.getSessionId(),
                flowEditSession.getDraftId(), flowEditSession.getWorkgroupSessionId());
        if (cache != null) {
            try {
                cache.reap(flowEditSession);
            } catch (FlowEditSessionCacheUnavailableException e) {
                // Falling back to the persistent store is safely ok.
                LOGGER.error("Falling back to persistent store because cache was unavailable during reap : {}", e);
            }
        }
        persistentStore.reap(flowEditSession);
    }

    @Override
    public void timeout(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        LOGGER.info("Timeout session:{}, draftID:{}, wgSessionId:{}", flowEditSession.getSessionId(),
                flowEditSession.getDraftId(), flowEditSession.getWorkgroupSessionId());
        if (cache != null) {
            try {
                cache.timeout(flowEditSession);
            } catch (FlowEditSessionCacheUnavailableException e) {
                // Falling back to the persistent store is safely ok.
                LOGGER.error("Falling back to persistent store because cache was unavailable during timeout : {}", e);
            }
        }
        persistentStore.timeout(flowEditSession);
    }

    /**
     * Tries to get the value from the cache first, if present return the value.
     * If not go ahead and check the persistent store and insert the value in the cache.
     */
    @Override
    public FlowEditSession get(String draftId, String wgSessionId, String siteLUID) throws FlowEditSessionNotFoundByStorageKeyException, FlowEditSessionReapedStorageKeyException, FlowEditSessionTimeoutStorageKeyException {
        // Only a cache miss or an unavailable cache falls through to the persistent store. Reaped
        // or timed-out exceptions from the cache propagate without consulting the store.
        LOGGER.info("Get flow edit session for draft: {} and wgSessionId: {}", draftId, wgSessionId);
        FlowEditSession session = null;
        try {
            if (cache != null) {
                session = cache.get(draftId, wgSessionId, siteLUID);
            }
        } catch (FlowEditSessionNotFoundByStorageKeyException e) {
            LOGGER.info("Session for draft:{} and wgSessionId: {} not found in Redis Cache", draftId, wgSessionId);
        } catch (FlowEditSessionCacheUnavailableException e) {
            LOGGER.info("Unable to retrieve cached session for draft:{} and wgSessionId: {}", draftId, wgSessionId);
        }

        // If the session wasn't found or cache wasn't active then get from persistent store.
        if (session == null){
            // Exceptions here propagate, so the cache is not populated for missing, reaped or
            // timed-out sessions.
            session = persistentStore.get(draftId, wgSessionId, siteLUID);
            // Now insert into the cache store if cache is available.
            if (cache != null) {
                try {
                    // Refills the cache after a miss. Only an unavailable cache is tolerated; any
                    // other insert failure propagates although the session was found.
                    cache.insert(session);
                } catch (FlowEditSessionCacheUnavailableException e) {
                    LOGGER.error("Failed to update cache with session found in persistent storage", e);
                }
            }
        }
        return session;
    }

    @Override
    public FlowEditSession getReapCandidate(int userId, String siteLuid) {
        // This queries the DB only.
        return persistentStore.getReapCandidate(userId, siteLuid);
    }

    @Override
    public List<FlowEditSession> updateAndGetExpiredSessions(Timestamp cutOffTime) {
        // This relies on the DB only.
        return persistentStore.updateAndGetExpiredSessions(cutOffTime);
    }

    @Override
    public int deleteExpiredAndReapedSessions(Timestamp cutOffTime) {
        return persistentStore.deleteExpiredAndReapedSessions(cutOffTime);
    }

    @Override
    public Map<Integer, Integer> getActiveSessionCountByUserId() {
        return persistentStore.getActiveSessionCountByUserId();
    }

    /**
     * Both batch and full listing always throw for this store.
     */
    @Override
    public ImmutablePair<Integer, List<FlowEditSession>> getBatch(Integer cursor) {
      throw new NotImplementedException("getBatch not implemented");
    }

    @Override
    public List<FlowEditSession> getAll() {
      throw new NotImplementedException("getBatch not implemented");
    }

}

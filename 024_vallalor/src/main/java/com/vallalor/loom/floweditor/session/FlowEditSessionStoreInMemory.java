/*
 * Holds the sessions of this process in a concurrent map from storage key (site luid, draft id,
 * workgroup session id) to the session object itself. Because the map holds the objects
 * themselves, reap, timeout and updateAndGetExpiredSessions change the stored instances directly.
 * get finds a session by key and lets checkState reject reaped or expired entries. Cleanup runs in
 * two steps: old active sessions are first marked EXPIRED, and non-active ones are later deleted.
 * isReapNecessary always answers false, so the service never reaps through this store.
 */
package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundByStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Keeps the flow edit sessions of this process in memory, keyed by storage key. Nothing limits
 * the sessions per user here.
 */
public class FlowEditSessionStoreInMemory implements FlowEditSessionStore {
    private static final int BATCH_SIZE = 100;

    /**
     * ConcurrentHashMap allows the cleanup scans and request lookups to run at the same time
     * without a lock.
     */
    private final Map<String, FlowEditSession> sessions = new ConcurrentHashMap<>();

    /**
     * Builds the key from the session's own fields, so insert, update and get only meet when those
     * fields match the values passed to get.
     */
    private static String key(FlowEditSession session) {
        return FlowEditSessionStore.storageKey(session.getDraftId(), session.getWorkgroupSessionId(), session.getSiteLuid());
    }

    @Override
    public boolean isReapNecessary(int userId, String siteLuid) {
        return false;
    }

    @Override
    public FlowEditSession insert(FlowEditSession flowEditSession) {
        sessions.put(key(flowEditSession), flowEditSession);
        return flowEditSession;
    }

    @Override
    public void update(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // replace only writes when the key is already present, so an update never adds a session;
        // a missing key throws instead.
        if (sessions.replace(key(flowEditSession), flowEditSession) == null) {
            throw FlowEditSessionStore.notFound(flowEditSession);
        }
    }

    @Override
    public void updateSession(String oldSessionId, FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // The key does not contain the session id, so the old id is not needed here and this is a
        // plain update.
        update(flowEditSession);
    }

    @Override
    public void reap(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // The state is set on the caller's object before the lookup, so it changes even when
        // update then throws not found.
        flowEditSession.setState(FlowEditSession.State.REAPED);
        update(flowEditSession);
    }

    @Override
    public void timeout(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        flowEditSession.setState(FlowEditSession.State.EXPIRED);
        update(flowEditSession);
    }

    @Override
    public FlowEditSession get(String draftId, String wgSessionId, String siteLUID)
        throws FlowEditSessionNotFoundByStorageKeyException, FlowEditSessionReapedStorageKeyException,
        FlowEditSessionTimeoutStorageKeyException {
        String storageKey = FlowEditSessionStore.storageKey(draftId, wgSessionId, siteLUID);
        FlowEditSession session = sessions.get(storageKey);
        if (session == null) {
            throw new FlowEditSessionNotFoundByStorageKeyException(SESSION_NOT_FOUND_STATUS, storageKey);
        }
        return FlowEditSessionStore.checkState(session, storageKey);
    }

    @Override
    public FlowEditSession getReapCandidate(int userId, String siteLuid) {
        // String.valueOf makes the site comparison null-safe: a null site luid matches only
        // sessions whose site luid is also null.
        return sessions.values().stream()
            .filter(s -> s.getUserId() == userId && s.getState() == FlowEditSession.State.ACTIVE
                && String.valueOf(siteLuid).equals(String.valueOf(s.getSiteLuid())))
            .min(Comparator.comparing(FlowEditSession::getLastAccessTime, Comparator.nullsFirst(Comparator.naturalOrder())))
            .orElse(null);
    }

    @Override
    public List<FlowEditSession> updateAndGetExpiredSessions(Timestamp cutOffTime) {
        List<FlowEditSession> expired = new ArrayList<>();
        for (FlowEditSession session : sessions.values()) {
            // Sessions with a null last access time are never expired here; the cutoff is strict,
            // so a session last used exactly at cutOffTime stays active.
            if (session.getState() == FlowEditSession.State.ACTIVE && session.getLastAccessTime() != null
                && session.getLastAccessTime().before(cutOffTime)) {
                session.setState(FlowEditSession.State.EXPIRED);
                expired.add(session);
            }
        }
        return expired;
    }

    @Override
    public int deleteExpiredAndReapedSessions(Timestamp cutOffTime) {
        int before = sessions.size();
        // removeIf on the values view removes the map entries. A non-active session with no last
        // access time is deleted whatever the cutoff is.
        sessions.values().removeIf(s -> s.getState() != FlowEditSession.State.ACTIVE
            && (s.getLastAccessTime() == null || s.getLastAccessTime().before(cutOffTime)));
        // The count is the difference in map size before and after, for example 12 before and 9
        // after gives 3.
        return before - sessions.size();
    }

    @Override
    public Map<Integer, Integer> getActiveSessionCountByUserId() {
        // Counts per user across every site, for example two active sessions of user 7 give {7=2};
        // the merge function sums the 1s for duplicate keys.
        return sessions.values().stream()
            .filter(s -> s.getState() == FlowEditSession.State.ACTIVE)
            .collect(Collectors.toMap(FlowEditSession::getUserId, s -> 1, Integer::sum));
    }

    @Override
    public ImmutablePair<Integer, List<FlowEditSession>> getBatch(Integer cursor) {
        List<FlowEditSession> all = getAll();
        // A null cursor starts at 0, and a cursor past the end is clamped, which yields an empty
        // batch.
        int from = cursor == null ? 0 : Math.min(cursor, all.size());
        int to = Math.min(from + BATCH_SIZE, all.size());
        // With 250 sessions, cursors go null→100→200→0; the last call returns the 50 sessions from
        // 200 to 250 and a next cursor of 0. Each call copies the current values, so pages come
        // from the map as it is at that call.
        return ImmutablePair.of(to >= all.size() ? 0 : to, all.subList(from, to));
    }

    @Override
    public List<FlowEditSession> getAll() {
        return new ArrayList<>(sessions.values());
    }
}

package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundByStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Storage of the flow edit sessions (in memory, Redis or Postgres). A session is found by its
 * storage key: the draft id, the workgroup session id and the site luid.
 */
public interface FlowEditSessionStore {

    /** Status of the "session not found" errors the stores throw. */
    ServerStatusInfo SESSION_NOT_FOUND_STATUS =
        new ServerStatusInfo(new TableauErrorCode(0), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND);

    /** True when the user already holds as many active sessions on the site as allowed. */
    boolean isReapNecessary(int userId, String siteLuid);

    FlowEditSession insert(FlowEditSession flowEditSession);

    void update(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException;

    /** Like update, but the session was stored under oldSessionId. */
    void updateSession(String oldSessionId, FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException;

    /** Marks the session REAPED. */
    void reap(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException;

    /** Marks the session EXPIRED. */
    void timeout(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException;

    /** The active session of the key; a reaped or expired one throws its own exception. */
    FlowEditSession get(String draftId, String wgSessionId, String siteLUID)
        throws FlowEditSessionNotFoundByStorageKeyException, FlowEditSessionReapedStorageKeyException,
        FlowEditSessionTimeoutStorageKeyException;

    /** The user's least recently used active session on the site, or null. */
    FlowEditSession getReapCandidate(int userId, String siteLuid);

    /** Marks the active sessions last used before cutOffTime EXPIRED and returns them. */
    List<FlowEditSession> updateAndGetExpiredSessions(Timestamp cutOffTime);

    /** Deletes the expired and reaped sessions last used before cutOffTime; returns how many. */
    int deleteExpiredAndReapedSessions(Timestamp cutOffTime);

    Map<Integer, Integer> getActiveSessionCountByUserId();

    /** One batch of sessions from cursor on; the left value is the next cursor, 0 when done. */
    ImmutablePair<Integer, List<FlowEditSession>> getBatch(Integer cursor);

    List<FlowEditSession> getAll();

    static String storageKey(String draftId, String wgSessionId, String siteLuid) {
        return siteLuid + ":" + draftId + ":" + wgSessionId;
    }

    static FlowEditSessionNotFoundException notFound(FlowEditSession session) {
        return new FlowEditSessionNotFoundException(SESSION_NOT_FOUND_STATUS, session.getSessionId());
    }

    /** Throws for a reaped or expired session, else returns it. */
    static FlowEditSession checkState(FlowEditSession session, String storageKey)
        throws FlowEditSessionReapedStorageKeyException, FlowEditSessionTimeoutStorageKeyException {
        if (session.getState() == FlowEditSession.State.REAPED) {
            throw new FlowEditSessionReapedStorageKeyException(SESSION_NOT_FOUND_STATUS, storageKey);
        }
        if (session.getState() == FlowEditSession.State.EXPIRED) {
            throw new FlowEditSessionTimeoutStorageKeyException(SESSION_NOT_FOUND_STATUS, storageKey);
        }
        return session;
    }
}

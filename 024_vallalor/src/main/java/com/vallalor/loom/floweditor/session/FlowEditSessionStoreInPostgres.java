/*
 * Maps sessions to FlowEditSessionEntity rows through toEntity and toSession, and passes the
 * queries to FlowEditSessionDao. Each public method runs in a Spring transaction because of the
 * class-level annotation. Lookups filter by the site luid parsed as a UUID, together with either
 * the draft id and workgroup session id or the session id. An update first finds the stored row,
 * then writes the new values over that row's id, so a missing row is reported as not found instead
 * of being inserted.
 */
package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundByStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;
import com.vallalor.loom.floweditor.session.repository.dao.FlowEditSessionDao;
import com.vallalor.loom.floweditor.session.repository.entity.FlowEditSessionEntity;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the flow edit sessions in the table floweditor.session_store, shared by all flow editor
 * instances. A user holds at most maxConcurrentSessionPerUser active sessions a site.
 */
@Transactional
public class FlowEditSessionStoreInPostgres implements FlowEditSessionStore {
    private final FlowEditSessionDao flowEditSessionDao;
    /**
     * The per-site limit that isReapNecessary compares against; with 0, every creation asks for a
     * reap.
     */
    private final int maxConcurrentSessionPerUser;

    public FlowEditSessionStoreInPostgres(FlowEditSessionDao flowEditSessionDao, int maxConcurrentSessionPerUser) {
        this.flowEditSessionDao = flowEditSessionDao;
        this.maxConcurrentSessionPerUser = maxConcurrentSessionPerUser;
    }

    private static UUID uuid(String siteLuid) {
        // Null or empty luids become a null UUID; any other text that is not a valid UUID makes
        // UUID.fromString throw IllegalArgumentException.
        return siteLuid == null || siteLuid.isEmpty() ? null : UUID.fromString(siteLuid);
    }

    static FlowEditSessionEntity toEntity(FlowEditSession s) {
        // The site luid is stored both as text and as a UUID, and the queries use the UUID form.
        return new FlowEditSessionEntity(s.getVersion(), s.getSessionId(), s.getDraftId(), s.getSiteId(), s.getSiteLuid(),
            uuid(s.getSiteLuid()), s.getUserId(), s.getUserName(), s.getUserLuid(), s.getWorkgroupSessionId(),
            s.getLastAccessTime(), s.getLanguage(), s.getCurrentSessionDbName(), s.getState(), s.getServerConfig(),
            s.getUserAgent(), s.noNeedCacheDb(), s.getDomainId(), s.getSystemUserId(), s.getSiteRoleId());
    }

    static FlowEditSession toSession(FlowEditSessionEntity e) {
        return new FlowEditSession(e.getVersion(), e.getSessionId(), e.getDraftId(), e.getSiteId(), e.getSiteLuid(),
            e.getUserId(), e.getUserName(), e.getUserLuid(), e.getWorkgroupSessionId(), e.getLastAccessTime(),
            e.getLanguage(), e.getCurrentSessionDbName(), FlowEditSession.State.valueOf(e.getState()),
            e.getServerConfig(), e.getUserAgent(), e.isNoNeedCacheDb(), e.getDomainId(), e.getSystemUserId(),
            e.getSiteRoleId());
    }

    @Override
    public boolean isReapNecessary(int userId, String siteLuid) {
        // Uses >=, so with a limit of 3 and 3 active sessions it answers true, and the service
        // reaps one before creating the fourth.
        return flowEditSessionDao.getActiveSessionCountByUserIdAndSiteLuid(userId, uuid(siteLuid)) >= maxConcurrentSessionPerUser;
    }

    @Override
    public FlowEditSession insert(FlowEditSession flowEditSession) {
        // The entity is built fresh from the session, and the session passed in is returned as it
        // is.
        flowEditSessionDao.persist(toEntity(flowEditSession));
        return flowEditSession;
    }

    @Override
    public void update(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // The session id is assumed unchanged, so it also serves as the lookup key for the stored
        // row.
        updateSession(flowEditSession.getSessionId(), flowEditSession);
    }

    @Override
    public void updateSession(String oldSessionId, FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // The row is found by the old session id within the session's site, which lets
        // updateSession store a session whose id has changed.
        FlowEditSessionEntity stored = flowEditSessionDao
            .getBySessionIdandSiteLuid(oldSessionId, uuid(flowEditSession.getSiteLuid()))
            .orElseThrow(() -> FlowEditSessionStore.notFound(flowEditSession));
        FlowEditSessionEntity entity = toEntity(flowEditSession);
        // Copying the stored row's id makes the dao update overwrite that row rather than treat
        // the entity as new.
        entity.setId(stored.getId());
        flowEditSessionDao.update(entity);
    }

    @Override
    public void reap(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // The state is set on the caller's object even when the row is missing and update throws.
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
        // A missing row throws the not-found exception that the service turns into creating a
        // session; a found row is converted and then checked for REAPED or EXPIRED.
        FlowEditSessionEntity entity = flowEditSessionDao.getByDraftIdAndWgSessionId(draftId, wgSessionId, uuid(siteLUID))
            .orElseThrow(() -> new FlowEditSessionNotFoundByStorageKeyException(SESSION_NOT_FOUND_STATUS, storageKey));
        return FlowEditSessionStore.checkState(toSession(entity), storageKey);
    }

    @Override
    public FlowEditSession getReapCandidate(int userId, String siteLuid) {
        // The oldest active session is chosen by the dao query; when there is none, null is
        // returned, as the interface allows.
        return flowEditSessionDao.findOldestActiveSessionByUserIdAndSiteLuid(userId, uuid(siteLuid))
            .map(FlowEditSessionStoreInPostgres::toSession)
            .orElse(null);
    }

    @Override
    public List<FlowEditSession> updateAndGetExpiredSessions(Timestamp cutOffTime) {
        // The timed-out sessions are read before the bulk status update, within the same
        // transaction, so the returned list holds the sessions the update is about to change.
        List<FlowEditSession> expired = flowEditSessionDao.getActiveTimedOutSessions(cutOffTime).stream()
            .map(FlowEditSessionStoreInPostgres::toSession)
            .collect(Collectors.toList());
        flowEditSessionDao.updateExpiredFlowEditSessionsStatus(cutOffTime);
        // The objects were read while still ACTIVE, so their state is set here to match what the
        // bulk update stored.
        expired.forEach(s -> s.setState(FlowEditSession.State.EXPIRED));
        return expired;
    }

    @Override
    public int deleteExpiredAndReapedSessions(Timestamp cutOffTime) {
        return flowEditSessionDao.deleteExpiredAndReapedSessions(cutOffTime);
    }

    @Override
    public Map<Integer, Integer> getActiveSessionCountByUserId() {
        return flowEditSessionDao.getActiveSessionCountByUserId();
    }

    @Override
    public ImmutablePair<Integer, List<FlowEditSession>> getBatch(Integer cursor) {
        throw new NotImplementedException("getBatch not implemented");
    }

    @Override
    public List<FlowEditSession> getAll() {
        throw new NotImplementedException("getAll not implemented");
    }
}

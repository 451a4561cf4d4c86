/*
 * Stores flow edit sessions in one Redis database, one JSON string per session, under KEY_PREFIX
 * plus the storage key built from the draft id, workgroup session id and site LUID. Each operation
 * borrows a pooled connection through withJedis, which selects the database and turns connection
 * failures into the cache-unavailable exception. Writes go through toJson and reads through
 * fromJson. The queries (reap checks, expiry, cleanup, counts, batches) scan the whole set that
 * getAll loads and filter it in memory. Every state change rewrites the session's whole JSON
 * value.
 */
package com.vallalor.loom.floweditor.session;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.JedisWithLogging;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionCacheUnavailableException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundByStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;

import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * Keeps each flow edit session as JSON under "floweditsession:" + its storage key in the given
 * Redis database, so that all flow editor instances share them. A Redis that can't be reached
 * raises FlowEditSessionCacheUnavailableException.
 */
public class FlowEditSessionStoreInRedis implements FlowEditSessionStore {
    static final String KEY_PREFIX = "floweditsession:";
    /**
     * Number of sessions getBatch returns per call: with 250 stored sessions, calls at cursor
     * null, 100 and 200 return 100, 100 and 50 sessions.
     */
    private static final int BATCH_SIZE = 100;

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final JedisPoolWithLogging jedisPool;
    private final int redisDatabase;
    private final int maxConcurrentSessionPerUser;

    public FlowEditSessionStoreInRedis(JedisPoolWithLogging jedisPool, int redisDatabase, int maxConcurrentSessionPerUser) {
        this.jedisPool = jedisPool;
        this.redisDatabase = redisDatabase;
        this.maxConcurrentSessionPerUser = maxConcurrentSessionPerUser;
    }

    /**
     * The key depends only on the draft id, workgroup session id and site LUID given to
     * storageKey, and the session id plays no part in it.
     */
    private static String key(FlowEditSession session) {
        return KEY_PREFIX + FlowEditSessionStore.storageKey(session.getDraftId(), session.getWorkgroupSessionId(), session.getSiteLuid());
    }

    private <T> T withJedis(Function<JedisWithLogging, T> action) {
        try (JedisWithLogging jedis = jedisPool.getResource()) {
            // A pooled connection keeps whichever database was last selected, so the database is
            // selected on every borrow. The try-with-resources returns the connection to the pool
            // even when the action throws.
            jedis.select(redisDatabase);
            return action.apply(jedis);
        } catch (JedisConnectionException e) {
            // Only connection failures are translated; other Redis errors and the action's own
            // exceptions propagate unchanged.
            throw new FlowEditSessionCacheUnavailableException(e);
        }
    }

    /** Written under the names FlowEditSession's JSON creator reads. */
    private String toJson(FlowEditSession s) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("version", s.getVersion());
        json.put("sessionId", s.getSessionId());
        json.put("draftId", s.getDraftId());
        json.put("siteId", s.getSiteId());
        json.put("siteLuid", s.getSiteLuid());
        json.put("userId", s.getUserId());
        json.put("userName", s.getUserName());
        json.put("userLuid", s.getUserLuid());
        json.put("workgroupSessionId", s.getWorkgroupSessionId());
        json.put("lastAccessTime", s.getLastAccessTime());
        json.put("language", s.getLanguage());
        json.put("dbName", s.getCurrentSessionDbName());
        json.put("state", s.getState());
        json.put("serverConfig", s.getServerConfig());
        json.put("userAgent", s.getUserAgent());
        json.put("noNeedCacheDb", s.noNeedCacheDb());
        json.put("domainId", s.getDomainId());
        json.put("systemUserId", s.getSystemUserId());
        json.put("siteRoleId", s.getSiteRoleId());
        try {
            return objectMapper.writeValueAsString(json);
        } catch (JsonProcessingException e) {
            // A serialization failure becomes unchecked, so write and its callers declare no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    private FlowEditSession fromJson(String json) {
        try {
            // A missing key makes get return null, and null here means not stored to every caller;
            // malformed JSON raises IllegalStateException.
            return json == null ? null : objectMapper.readValue(json, FlowEditSession.class);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(FlowEditSession session) {
        withJedis(jedis -> jedis.set(key(session), toJson(session)));
    }

    @Override
    public boolean isReapNecessary(int userId, String siteLuid) {
        // Counts the user's ACTIVE sessions on the site. String.valueOf makes a null site LUID
        // match a stored null one. With a limit of 3, three active sessions already give true
        // because the test is >=.
        return getAll().stream()
            .filter(s -> s.getUserId() == userId && s.getState() == FlowEditSession.State.ACTIVE
                && String.valueOf(siteLuid).equals(String.valueOf(s.getSiteLuid())))
            .count() >= maxConcurrentSessionPerUser;
    }

    @Override
    public FlowEditSession insert(FlowEditSession flowEditSession) {
        write(flowEditSession);
        return flowEditSession;
    }

    @Override
    public void update(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // The existence check and the write are separate calls. Update only rewrites a key that is
        // already present, so it never creates a session.
        if (withJedis(jedis -> jedis.get(key(flowEditSession))) == null) {
            throw FlowEditSessionStore.notFound(flowEditSession);
        }
        write(flowEditSession);
    }

    @Override
    public void updateSession(String oldSessionId, FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // The old session id is not part of the Redis key, so rewriting under the current key is
        // enough.
        update(flowEditSession);
    }

    @Override
    public void reap(FlowEditSession flowEditSession) throws FlowEditSessionNotFoundException {
        // The state is set on the caller's object before the store call, so that object shows
        // REAPED even if update then throws not-found.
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
        FlowEditSession session = fromJson(withJedis(jedis -> jedis.get(KEY_PREFIX + storageKey)));
        if (session == null) {
            throw new FlowEditSessionNotFoundByStorageKeyException(SESSION_NOT_FOUND_STATUS, storageKey);
        }
        return FlowEditSessionStore.checkState(session, storageKey);
    }

    @Override
    public FlowEditSession getReapCandidate(int userId, String siteLuid) {
        // Picks the least recently accessed ACTIVE session of the user on the site. A null last
        // access time sorts first, and null is returned when no session matches.
        return getAll().stream()
            .filter(s -> s.getUserId() == userId && s.getState() == FlowEditSession.State.ACTIVE
                && String.valueOf(siteLuid).equals(String.valueOf(s.getSiteLuid())))
            .min(Comparator.comparing(FlowEditSession::getLastAccessTime, Comparator.nullsFirst(Comparator.naturalOrder())))
            .orElse(null);
    }

    @Override
    public List<FlowEditSession> updateAndGetExpiredSessions(Timestamp cutOffTime) {
        List<FlowEditSession> expired = new ArrayList<>();
        for (FlowEditSession snapshot : getAll()) {
            // Each session is re-read by its key instead of trusting the getAll snapshot. A
            // session deleted since the scan is skipped, and the state tested is the one stored at
            // that moment.
            FlowEditSession session = fromJson(withJedis(jedis -> jedis.get(key(snapshot))));
            if (session != null && session.getState() == FlowEditSession.State.ACTIVE && session.getLastAccessTime() != null
                && session.getLastAccessTime().before(cutOffTime)) {
                session.setState(FlowEditSession.State.EXPIRED);
                write(session);
                expired.add(session);
            }
        }
        return expired;
    }

    @Override
    public int deleteExpiredAndReapedSessions(Timestamp cutOffTime) {
        int deleted = 0;
        for (FlowEditSession session : getAll()) {
            // Only non-ACTIVE sessions are deleted, and one without a last access time goes
            // regardless of the cutoff; the count includes every delete issued.
            if (session.getState() != FlowEditSession.State.ACTIVE
                && (session.getLastAccessTime() == null || session.getLastAccessTime().before(cutOffTime))) {
                withJedis(jedis -> jedis.del(key(session)));
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public Map<Integer, Integer> getActiveSessionCountByUserId() {
        // Counts merge with Integer::sum, so a user with two active sessions maps to 2 and a user
        // with none is absent.
        return getAll().stream()
            .filter(s -> s.getState() == FlowEditSession.State.ACTIVE)
            .collect(Collectors.toMap(FlowEditSession::getUserId, s -> 1, Integer::sum));
    }

    @Override
    public ImmutablePair<Integer, List<FlowEditSession>> getBatch(Integer cursor) {
        List<FlowEditSession> all = getAll();
        // A null cursor starts at 0, and a cursor past the end is clamped, which gives an empty
        // batch.
        int from = cursor == null ? 0 : Math.min(cursor, all.size());
        int to = Math.min(from + BATCH_SIZE, all.size());
        // The next cursor is 0 once the batch reaches the end, so 0 means both start and done. The
        // batch is a subList view of the freshly loaded list.
        return ImmutablePair.of(to >= all.size() ? 0 : to, all.subList(from, to));
    }

    @Override
    public List<FlowEditSession> getAll() {
        // Keys are sorted so that getBatch positions line up across calls while the set of
        // sessions stays the same. Keys removed between KEYS and GET read as null and are dropped.
        return withJedis(jedis -> jedis.keys(KEY_PREFIX + "*").stream()
            .sorted()
            .map(jedis::get)
            .map(this::fromJson)
            .filter(s -> s != null)
            .collect(Collectors.toList()));
    }
}

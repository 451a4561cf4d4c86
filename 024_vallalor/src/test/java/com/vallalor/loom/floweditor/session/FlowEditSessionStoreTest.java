/*
 * Puts a cache-backed store over two in-memory stores, one used as the cache and one as the
 * persistent store. It then follows sessions through insert, lookup, reaping, expiry and deletion.
 * Each lookup takes a draft id, a second key made of "wg-" plus that draft id, and the site.
 * Sessions differ only in their ids and last access time.
 */
package com.vallalor.loom.floweditor.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundByStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The flow edit session lifecycle through the cache-over-persistent store the POSTGRES mode builds. */
class FlowEditSessionStoreTest {
    private static final String SITE = "def5643c-fdf0-47e9-aa8e-2187735ffa9d";

    /**
     * The last argument becomes the session's last access timestamp, which the expiry checks below
     * compare against.
     */
    private static FlowEditSession session(String sessionId, String draftId, long lastAccess) {
        return new FlowEditSession(1, sessionId, draftId, 1, SITE, 7, "user", "userLuid", "wg-" + draftId,
            new Timestamp(lastAccess), "en_US", "db", FlowEditSession.State.ACTIVE, "config", "agent", false,
            "", "", "");
    }

    @Test
    void sessionIsFoundThroughTheCacheAndRefilledAfterAMiss() throws Exception {
        FlowEditSessionStoreInMemory cache = new FlowEditSessionStoreInMemory();
        FlowEditSessionStoreInMemory persistent = new FlowEditSessionStoreInMemory();
        FlowEditSessionStore store = new FlowEditSessionPersistentStoreWithCache(cache, persistent);

        FlowEditSession inserted = store.insert(session("s1", "d1", 1000));
        // An insert through the combined store must also land in the cache.
        assertEquals(List.of(inserted), cache.getAll());
        assertSame(inserted, store.get("d1", "wg-d1", SITE));

        // This session is written only to the persistent store, so the lookup first misses the
        // cache. It must still return the same object, and it must add the session to the cache,
        // which makes two entries.
        FlowEditSession onlyPersisted = persistent.insert(session("s2", "d2", 1000));
        assertSame(onlyPersisted, store.get("d2", "wg-d2", SITE));
        assertEquals(2, cache.getAll().size());
        // When a key is in neither store, the lookup fails with the storage-key not-found
        // exception.
        assertThrows(FlowEditSessionNotFoundByStorageKeyException.class, () -> store.get("d3", "wg-d3", SITE));
    }

    @Test
    void reapedAndTimedOutSessionsCannotBeUsed() throws Exception {
        FlowEditSessionStore store = new FlowEditSessionPersistentStoreWithCache(
            new FlowEditSessionStoreInMemory(), new FlowEditSessionStoreInMemory());
        FlowEditSession reaped = store.insert(session("s1", "d1", 1000));
        FlowEditSession old = store.insert(session("s2", "d2", 500));

        store.reap(reaped);
        assertThrows(FlowEditSessionReapedStorageKeyException.class, () -> store.get("d1", "wg-d1", SITE));

        // With a cutoff of 800, only s2 counts as expired, since its last access is 500. s1 was
        // reaped but its last access is 1000, so it does not count.
        assertEquals(1, store.updateAndGetExpiredSessions(new Timestamp(800)).size());
        assertThrows(FlowEditSessionTimeoutStorageKeyException.class, () -> store.get("d2", "wg-d2", SITE));
        // With a cutoff of 2000, both the reaped session and the timed-out one are deleted, so the
        // count is 2.
        assertEquals(2, store.deleteExpiredAndReapedSessions(new Timestamp(2000)));
        // Once a session has been deleted, updating it must fail with not-found.
        assertThrows(FlowEditSessionNotFoundException.class, () -> store.update(old));
    }
}

/*
 * Resolves the flow edit session for a caller's draft and workgroup session. getOrCreateSession
 * looks it up in the store and refreshes its last access time when found, or builds a new one when
 * the store has nothing under that key. Before building, the service may reap the user's least
 * recently used session on the site and release its resources through removeSession. A new session
 * is created by the query session service, gets the draft's resource directory, and is inserted
 * into the store. It is then reported to the drafts service and handed to the first-request
 * initializer, in that order.
 */
package com.vallalor.loom.floweditor.session;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.cache.EntityCache;
import com.vallalor.loom.cache.MaterializationCache;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.SessionInfoUserDetails;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionInitializeException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundByStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;
import com.vallalor.loom.floweditor.services.drafts.DraftResourceManager;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.floweditor.services.fileUpload.FileUploadService;
import com.vallalor.loom.rest.api.configuration.SessionInfoProvider;
import com.vallalor.loom.rest.services.IQuerySessionService;
import com.vallalor.loom.rest.spring.PostFirstRequestInitializer;
import com.vallalor.loom.vizportal.webClientApi.entities.SessionInfoResponse;
import com.vallalor.maestro.vizportal.webClientApi.entities.User;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;

import java.io.File;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds or creates the flow edit session of a request (by draft or by workgroup session), keeps it
 * alive while it is used, and releases what a session holds when it is reaped or times out.
 */
public class FlowEditSessionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowEditSessionService.class);
    /**
     * Passed as the user agent of every session this service creates.
     */
    private static final String USER_AGENT = "Prep Web Authoring";
    /**
     * Status of the initialize exception thrown when a request carries no authentication info or
     * no actor, marked as an unauthenticated client error.
     */
    private static final ServerStatusInfo NO_SESSION_INFO_STATUS =
        new ServerStatusInfo(new TableauErrorCode(1811634021), TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED);

    private final FlowEditSessionStore flowEditSessionStore;
    private final SessionInfoProvider sessionInfoProvider;
    private final MaterializationCache materializationCache;
    private final EntityCache entityCache;
    private final DraftsService draftsService;
    /**
     * May be null when the first constructor is used; createSession then adds no draft resource
     * directory to the session.
     */
    private final DraftResourceManager draftResourceManager;
    private final FileUploadService fileUploadService;
    private final ISingleSiteQueryHandler singleSiteQueryHandler;
    private final IQuerySessionService querySessionService;
    private final PostFirstRequestInitializer postFirstRequestInitializer;

    public FlowEditSessionService(FlowEditSessionStore flowEditSessionStore, SessionInfoProvider sessionInfoProvider,
                                  MaterializationCache materializationCache, EntityCache entityCache,
                                  DraftsService draftsService, FileUploadService fileUploadService,
                                  ISingleSiteQueryHandler singleSiteQueryHandler,
                                  IQuerySessionService querySessionService,
                                  PostFirstRequestInitializer postFirstRequestInitializer) {
        // Delegates with a null DraftResourceManager, so sessions built by this instance get no
        // draft resource directory among their allowed input dirs.
        this(flowEditSessionStore, sessionInfoProvider, materializationCache, entityCache, draftsService, null,
            fileUploadService, singleSiteQueryHandler, querySessionService, postFirstRequestInitializer);
    }

    public FlowEditSessionService(FlowEditSessionStore flowEditSessionStore, SessionInfoProvider sessionInfoProvider,
                                  MaterializationCache materializationCache, EntityCache entityCache,
                                  DraftsService draftsService, DraftResourceManager draftResourceManager,
                                  FileUploadService fileUploadService,
                                  ISingleSiteQueryHandler singleSiteQueryHandler,
                                  IQuerySessionService querySessionService,
                                  PostFirstRequestInitializer postFirstRequestInitializer) {
        this.flowEditSessionStore = flowEditSessionStore;
        this.sessionInfoProvider = sessionInfoProvider;
        this.materializationCache = materializationCache;
        this.entityCache = entityCache;
        this.draftsService = draftsService;
        this.draftResourceManager = draftResourceManager;
        this.fileUploadService = fileUploadService;
        this.singleSiteQueryHandler = singleSiteQueryHandler;
        this.querySessionService = querySessionService;
        this.postFirstRequestInitializer = postFirstRequestInitializer;
    }

    /**
     * The active session of the draft (draft-based mapping) for the caller's workgroup session, or
     * a new one. Reaped and expired sessions are not reopened: their exceptions reach the filter.
     */
    public FlowEditSession getOrCreateSession(String draftLuid, AuthenticationInfo authInfo, Locale locale)
        throws FlowEditSessionInitializeException, FlowEditSessionReapedStorageKeyException,
        FlowEditSessionTimeoutStorageKeyException, FlowEditSessionNotFoundException {
        // defaultString turns a null draft luid into "", so sessions without a draft are looked up
        // and created under an empty draft id rather than failing on null.
        return getOrCreate(StringUtils.defaultString(draftLuid), authInfo, locale);
    }

    private FlowEditSession getOrCreate(String draftId, AuthenticationInfo authInfo, Locale locale)
        throws FlowEditSessionInitializeException, FlowEditSessionReapedStorageKeyException,
        FlowEditSessionTimeoutStorageKeyException, FlowEditSessionNotFoundException {
        // Checked before anything dereferences the actor, because the site luid, user id and
        // session creation all need it.
        if (authInfo == null || authInfo.getActor() == null) {
            throw new FlowEditSessionInitializeException(NO_SESSION_INFO_STATUS);
        }
        String siteLuid = authInfo.getActor().getSiteLuid();
        // The store key uses the unique id derived from the workgroup session id, not the raw id
        // the request carries.
        String wgSessionId = SessionUtils.getUniqueIdFromWorkgroupSessionId(authInfo.getWorkgroupSessionId());
        try {
            // Only the not-found exception is caught below; the reaped and timeout exceptions from
            // checkState propagate, so a reaped or expired session is never silently replaced.
            FlowEditSession existing = flowEditSessionStore.get(draftId, wgSessionId, siteLuid);
            return refreshSession(existing);
        } catch (FlowEditSessionNotFoundByStorageKeyException notFound) {
            // A missing entry is the only path that creates a session, so two lookups with the
            // same key share one session while it stays active.
            return createSession(draftId, authInfo, locale);
        }
    }

    private FlowEditSession createSession(String draftId, AuthenticationInfo authInfo, Locale locale)
        throws FlowEditSessionInitializeException, FlowEditSessionNotFoundException {
        int userId = authInfo.getActor().getUserId();
        String siteLuid = authInfo.getActor().getSiteLuid();
        // The user may hold only so many sessions on a site: the least recently used one makes room.
        if (flowEditSessionStore.isReapNecessary(userId, siteLuid)) {
            // The candidate may be null, for example when the in-memory store never asks for a
            // reap or no active session is found, and then creation goes ahead without making
            // room.
            FlowEditSession candidate = flowEditSessionStore.getReapCandidate(userId, siteLuid);
            if (candidate != null) {
                LOGGER.info("Reaping session {} of user {} to open a new one", candidate.getSessionId(), userId);
                // The state is marked REAPED in the store first, so a later lookup under the old
                // key throws the reaped exception; removeSession then frees the caches, files and
                // query session.
                flowEditSessionStore.reap(candidate);
                removeSession(candidate);
            }
        }
        // Session info may be missing at either level, and then the user, language and user
        // details all fall back below.
        SessionInfoResponse sessionInfo = sessionInfoProvider.getSessionInfoResponse(authInfo, locale);
        User user = sessionInfo == null || sessionInfo.getSessionInfo() == null ? null : sessionInfo.getSessionInfo().getUser();
        // The language is chosen in this order: the user's stored language, then the request
        // locale as text (Locale.FRANCE gives "fr_FR"), then "en_US".
        String language = user != null && user.getLanguage() != null ? user.getLanguage()
            : (locale != null ? locale.toString() : "en_US");
        // Without a user, the session is created with null user details rather than failing.
        SessionInfoUserDetails userDetails = user == null ? null
            : new SessionInfoUserDetails(user.getDomainId(), user.getSystemUserId(), user.getSiteRoleId());
        // draftId is never null here because of defaultString, so Optional.of cannot throw; the
        // filter turns "" into an empty Optional for sessions without a draft.
        FlowEditSession session = querySessionService.createSession(authInfo.getActor(), authInfo.getWorkgroupSessionId(),
            language, USER_AGENT, now(), Optional.of(draftId).filter(StringUtils::isNotEmpty), userDetails);
        // The resource directory is added before insert, so the stored session already lists it
        // among its allowed input dirs.
        if (draftResourceManager != null && StringUtils.isNotEmpty(draftId)) {
            File resources = draftResourceManager.getOrCreateResourceLocation(session.getSiteId(), siteLuid, draftId);
            if (resources != null) {
                session.getAllowedFlowInputDirs().add(resources.getAbsolutePath());
            }
        }
        // The id the drafts service and the log see comes from the object insert returns.
        FlowEditSession stored = flowEditSessionStore.insert(session);
        if (StringUtils.isNotEmpty(draftId)) {
            // Only draft sessions are reported, which mirrors the check in removeSession that
            // reports their removal.
            draftsService.sessionCreatedForDraft(draftId, stored.getSessionId());
        }
        // Runs only after the session is stored, so the initializer works on the stored copy.
        postFirstRequestInitializer.initializeIfNeeded(stored);
        LOGGER.info("Created flow edit session {} for draft '{}'", stored.getSessionId(), draftId);
        return stored;
    }

    /** Marks the session used now, so the timeout cleaner leaves it alone. */
    public FlowEditSession refreshSession(FlowEditSession session) {
        // The timestamp is set on the caller's object even if the store no longer has the session;
        // then the warning below is logged and the same object is returned instead of an
        // exception.
        session.setLastAccessTime(now());
        try {
            flowEditSessionStore.update(session);
        } catch (FlowEditSessionNotFoundException e) {
            LOGGER.warn("Session {} to refresh is no longer stored", session.getSessionId());
        }
        return session;
    }

    /** Releases what the session holds: its caches, uploaded files, draft hold and query session. */
    public void removeSession(FlowEditSession session) {
        // A failure in any step inside try skips the steps after it and is only logged, so removal
        // never throws for cache, file or draft cleanup.
        try {
            materializationCache.remove(session);
            entityCache.remove(session);
            fileUploadService.cleanupTempFiles(session.getSessionId());
            if (StringUtils.isNotEmpty(session.getDraftId())) {
                draftsService.sessionRemovedForDraft(session);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to release the resources of session {}", session.getSessionId(), e);
        } finally {
            // In finally, so the query session is removed even when releasing the other resources
            // failed; an exception from this call itself still reaches the caller.
            querySessionService.removeSession(session);
        }
    }

    /**
     * Wall-clock time in milliseconds, used both for creation time and for each refresh of last
     * access time.
     */
    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
}

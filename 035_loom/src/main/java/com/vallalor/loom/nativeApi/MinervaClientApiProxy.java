/*
 * Forwards each call on the native API interface to the matching declared method of a wrapped
 * target, and retries once when the target reports a lost session. On a SessionNotFoundException
 * it finds the first FlowEditSession argument, swaps in a refreshed session and invokes the target
 * again. The refreshed session comes from a 60-second cache that calls IManageSession. If the
 * retry fails with the connection-id-not-found error code, the handler throws a
 * ConnectionMissingException wrapped in a MinervaRuntimeException. Otherwise it rethrows the first
 * call's cause.
 */
package com.vallalor.loom.nativeApi;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.exceptions.ConnectionMissingException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.exceptions.SessionNotFoundException;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogger;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MinervaClientApiProxy implements InvocationHandler {
    private static final StructuredLogger structuredLogger = StructuredLogger.getLogger(MinervaClientApiProxy.class);
    /**
     * Filled once in the constructor and keyed by method name only; invoke looks up each interface
     * method's name here.
     */
    private final Map<String, Method> methods = new HashMap<>();
    private static final EventType EVENT = EventType.fromString("minerva-refresh-session");
    private Object target;
    /**
     * Compared against the hash code of a retry failure's error code to recognise the
     * connection-missing case.
     */
    protected static final int connectionIdNotFound = 683863192;
    private IManageSession iManageSession;
    private static final long SESSION_EXPIRE_SECONDS = 60;
    /**
     * Keyed by the stale session; a miss runs refreshSessionInternal, and the result is kept for
     * 60 seconds after writing, so an equal key in that window reuses it without another refresh.
     */
    @VisibleForTesting
    protected LoadingCache<FlowEditSessionKeyedBySessionId, FlowEditSession> sessionCache;

    public MinervaClientApiProxy(Object target, IManageSession refreshSession) {
        this.target = target;
        this.iManageSession = refreshSession;
        // getDeclaredMethods omits superclass methods; such calls fall back to the interface
        // method, which still dispatches on the target.
        for (Method method : target.getClass().getDeclaredMethods()) {
            this.methods.put(method.getName(), method);
        }
        this.sessionCache = CacheBuilder.newBuilder().expireAfterWrite(SESSION_EXPIRE_SECONDS, TimeUnit.SECONDS)
                .build(new CacheLoader<FlowEditSessionKeyedBySessionId, FlowEditSession>() {
                    @Override
                    public FlowEditSession load(FlowEditSessionKeyedBySessionId oldSession) {
                        return refreshSessionInternal(oldSession.getSession());
                    }
                });
    }

    /**
     * Logs the attempt and delegates to IManageSession, then logs and rethrows any failure; as the
     * cache loader, its exceptions reach sessionCache.get wrapped by Guava.
     */
    private FlowEditSession refreshSessionInternal(FlowEditSession session) {
        try {
            structuredLogger.info(EVENT, "Attempting to refresh FlowEditSession " + session.getSessionId());
            return iManageSession.refreshSession(session);
        } catch (Exception e) {
            structuredLogger.error(EVENT, ImmutableMap.of("err", e));
            throw e;
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // Reflective failures are unwrapped below, so callers see the target's own exception
            // rather than InvocationTargetException.
            // A call the target does not declare runs the interface's default.
            return this.methods.getOrDefault(method.getName(), method).invoke(this.target, args);
        } catch (InvocationTargetException e) {
            Throwable rootCause = e.getCause();
            // A retry happens only for a lost session and only when a session manager was
            // supplied; a null IManageSession disables it.
            if (rootCause instanceof SessionNotFoundException && iManageSession != null) {
                int indexOfSession = findIndexOfFlowEditSessionArgument(args);
                if (indexOfSession != -1) {
                    FlowEditSession session = (FlowEditSession) args[indexOfSession];
                    // The refreshed session is written into args in place before the single retry.
                    FlowEditSession refreshedSession = sessionCache.get(new FlowEditSessionKeyedBySessionId(session));
                    args[indexOfSession] = refreshedSession;
                    try {
                        return this.methods.getOrDefault(method.getName(), method).invoke(this.target, args);
                    } catch (InvocationTargetException retryException) {
                        Throwable retryCause = retryException.getCause();
                        if (retryCause instanceof MinervaRuntimeException) {
                            MinervaRuntimeException minervaRuntimeException = (MinervaRuntimeException) retryCause;
                            // Only this error code is translated; any other retry failure falls
                            // through, and the original SessionNotFoundException is thrown.
                            if (minervaRuntimeException.getServerStatusInfo().getTableauErrorCode()
                                    .hashCode() == connectionIdNotFound) {
                                // The ConnectionMissingException supplies both the new status info
                                // and the cause, so callers that catch MinervaRuntimeException see
                                // the connection-missing status.
                                LangUserException connectionMissingEx = new ConnectionMissingException(
                                        new ServerStatusInfo(new TableauErrorCode(334067522), TableauErrorSource.Client,
                                                TableauStatusCode.DEADLINE_EXCEEDED));
                                throw new MinervaRuntimeException(connectionMissingEx.getServerStatusInfo(),
                                        connectionMissingEx);
                            }
                        }
                    }
                } else {
                    structuredLogger.warn(EVENT, ImmutableMap.of("err",
                            String.format("Missing FlowEditSession argument to %s", method.getName())));
                }
            }
            throw rootCause;
        }
    }

    /**
     * Returns the first FlowEditSession index, or -1 for null args (a no-argument call) or none;
     * for (String, FlowEditSession, FlowEditSession) it returns 1.
     */
    private int findIndexOfFlowEditSessionArgument(Object args[]) {
        if (args == null) {
            return -1;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof FlowEditSession) {
                return i;
            }
        }
        return -1;
    }
}

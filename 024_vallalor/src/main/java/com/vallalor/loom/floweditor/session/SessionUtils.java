/*
 * Static helpers the session filters share: the five MDC keys, setMdcContext to fill them from an
 * actor, a reader for the site LUID, a SHA-256 digest of the workgroup session id, and four
 * handlers that log a session failure and write a JSON error response.
 */
package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.helpers.HttpErrorHelpers;
import com.vallalor.microservices.common.v1.Actor;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * Helpers shared by the flow edit session filters and services: the session logging context and
 * the error responses of a session that can't be used.
 */
public final class SessionUtils {
    /**
     * TelemetryFilter removes each of these keys one by one after every request, so a key added
     * here must also be removed there.
     */
    public static final String MDC_USER_ID_KEY = "userId";
    public static final String MDC_USER_LUID_KEY = "userLuid";
    public static final String MDC_SITE_ID_KEY = "siteId";
    public static final String MDC_SITE_LUID_KEY = "siteLuid";
    public static final String MDC_SESSION_ID_KEY = "sessionId";

    private SessionUtils() {
    }

    /** Puts the actor's user, site and session into the logging context of this thread. */
    public static void setMdcContext(Actor actor) {
        // The MDC is per thread, so these values tag every log line of the current request thread
        // until they are removed; numeric ids are stored as strings.
        MDC.put(MDC_USER_ID_KEY, Integer.toString(actor.getUserId()));
        MDC.put(MDC_USER_LUID_KEY, actor.getUserLuid());
        MDC.put(MDC_SITE_ID_KEY, Integer.toString(actor.getSiteId()));
        MDC.put(MDC_SITE_LUID_KEY, actor.getSiteLuid());
        MDC.put(MDC_SESSION_ID_KEY, actor.getSessionId());
    }

    /**
     * Null when the current thread has no site LUID in the MDC.
     */
    public static String getSiteLuidFromMdcContext() {
        return MDC.get(MDC_SITE_LUID_KEY);
    }

    /**
     * The workgroup session id is a credential, so sessions keep a SHA-256 digest of it (hex)
     * instead. The same id always gives the same digest; null stays null.
     */
    public static String getUniqueIdFromWorkgroupSessionId(String workgroupSessionId) {
        if (workgroupSessionId == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(workgroupSessionId.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs at error level with the exception as the trailing argument, which SLF4J prints as a
     * stack trace. The 500 response carries a fixed message that does not expose the cause.
     */
    public static void handleSessionInitException(HttpServletResponse response, Exception ex, String draftLuid, Logger logger)
        throws IOException {
        logger.error("Failed to initialize the flow edit session for draft {}", draftLuid, ex);
        HttpErrorHelpers.sendJsonError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
            HttpErrorHelpers.asJsonString("Failed to initialize the flow edit session."));
    }

    public static void handleSessionReapedException(HttpServletResponse response, Exception ex, String draftLuid, Logger logger)
        throws IOException {
        // Reaped and timed-out sessions are expected outcomes, so both are logged at info and
        // answered with 410 Gone, each with its own message.
        logger.info("Flow edit session for draft {} was reaped", draftLuid, ex);
        HttpErrorHelpers.sendJsonError(response, HttpServletResponse.SC_GONE,
            HttpErrorHelpers.asJsonString("The flow edit session was closed because another session was opened."));
    }

    public static void handleSessionTimeoutException(HttpServletResponse response, Exception ex, String draftLuid, Logger logger)
        throws IOException {
        logger.info("Flow edit session for draft {} timed out", draftLuid, ex);
        HttpErrorHelpers.sendJsonError(response, HttpServletResponse.SC_GONE,
            HttpErrorHelpers.asJsonString("The flow edit session timed out."));
    }

    /**
     * Unlike the init handler, the response carries the exception's own message, which can be
     * null.
     */
    public static void handleUnknownException(HttpServletResponse response, Exception ex, String draftLuid, Logger logger)
        throws IOException {
        logger.error("Request for draft {} failed", draftLuid, ex);
        HttpErrorHelpers.sendJsonError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
            HttpErrorHelpers.asJsonString(ex.getMessage()));
    }
}

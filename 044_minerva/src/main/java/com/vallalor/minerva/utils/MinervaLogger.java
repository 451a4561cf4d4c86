/*
 * Creates one slf4j logger per calling class and forwards each message at the chosen level.
 * Overloads taking a session prepend a session tag built by buildSessionLog. One error overload
 * appends three codes read from a status object; one info overload renders a sorted map as
 * key:value pairs after the message.
 */
package com.vallalor.minerva.utils;

import com.vallalor.minerva.grpc.MinervaSession;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.SortedMap;

/**
 * Wrapper around an slf4j logger that prefixes log lines with the session id, when one is known.
 */
public class MinervaLogger {
    private org.slf4j.Logger logger = null;

    public MinervaLogger(Class<?> _class) {
        this.logger = org.slf4j.LoggerFactory.getLogger(_class);
    }


    public void info(String logLine) {
        logger.info(logLine);
    }

    public void info(MinervaSession session, String logLine) {
        logger.info(buildSessionLog(session) + logLine);
    }

    /**
     * The map is printed in its sorted key order. For example, message "seq" with {a=1, b=2} logs
     * "seq : a:1, b:2".
     */
    public void info(String message, SortedMap<String, String> sequenceMap) {
        logger.info(String.format("%s : %s", message, mapToString(sequenceMap)));
    }

    public void debug(MinervaSession session, String logLine) {
        logger.debug(buildSessionLog(session) + logLine);
    }

    public void warn(MinervaSession session, String logLine) {
        logger.warn(buildSessionLog(session) + logLine);
    }

    public void error(MinervaSession session, String logLine, Throwable e) {
        logger.error(buildSessionLog(session) + logLine, e);
    }

    public void error(MinervaSession session, String logLine, ServerStatusInfo status) {
        // The status must be non-null, since its three getters are called while building the line.
        // The full string is formatted even when error logging is disabled.
        logger.error(String.format("%s, TableauErrorCode: %s, ErrorSource: %s, StatusCode: %s", buildSessionLog(session) + logLine, status.getTableauErrorCode(), status.getTableauErrorSource(), status.getTableauStatusCode()));
    }

    public void error(MinervaSession session, String logLine) {
        logger.error(buildSessionLog(session) + logLine);
    }

    /**
     * For id "abc", this returns "('sess':'abc') " with a trailing space so the message follows
     * cleanly. A null session, null id or empty id returns "", and the line is logged without a
     * prefix.
     */
    private String buildSessionLog(MinervaSession session) {
        if (session != null && session.getId() != null && !session.getId().isEmpty()) {
            return String.format("('sess':'%s') ", session.getId());
        } else {
            return "";
        }
    }

    /**
     * Appends each pair followed by ", " and then removes the final two characters. Any entry adds
     * at least three characters, so the length check only skips the delete for an empty map, which
     * yields "".
     */
    private String mapToString(SortedMap<String, String> sequenceMap) {
        StringBuilder mapAsString = new StringBuilder();
        sequenceMap.forEach((key, value) -> mapAsString.append(key + ":" + value + ", "));
        if (mapAsString.length() > 2) {
            mapAsString.delete(mapAsString.length() - 2, mapAsString.length());
        }
        return mapAsString.toString();
    }
}

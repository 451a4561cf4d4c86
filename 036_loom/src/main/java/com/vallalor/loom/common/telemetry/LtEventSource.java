/*
 * Names the environment a telemetry event comes from, each constant carrying the source text
 * returned by toString. fromEnvironmentName maps a configured environment name to a constant. The
 * static helpers group the constants into desktop, conductor, on-premises, online and combined
 * server families; each helper returns false for null, and Unknown belongs to none of them.
 */
package com.vallalor.loom.common.telemetry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum LtEventSource {
    Desktop("maestro_events"),
    Cli("maestro_cli"),
    Server("maestro_server"),
    Online("maestro_online"),
    Pwa("maestro_pwa"),
    PwaOnline("maestro_pwa_online"),
    Unknown("maestro_unknown");

    private final static Logger logger = LoggerFactory.getLogger(LtEventSource.class);
    private final String text;

    LtEventSource(final String text) {
        this.text = text;
    }

    /**
     * Matching ignores case; null or empty returns Unknown without logging, while any other
     * unmatched name logs a warning first. The name server_online maps to Online and pwa_online
     * maps to PwaOnline.
     */
    public static LtEventSource fromEnvironmentName(final String telemetryEnvironmentName) {
        var eventSource = Unknown;
        if (telemetryEnvironmentName != null && !telemetryEnvironmentName.isEmpty()) {
            if (telemetryEnvironmentName.equalsIgnoreCase("desktop")) {
                eventSource = Desktop;
            } else if (telemetryEnvironmentName.equalsIgnoreCase("cli")) {
                eventSource = Cli;
            } else if (telemetryEnvironmentName.equalsIgnoreCase("server")) {
                eventSource = Server;
            } else if (telemetryEnvironmentName.equalsIgnoreCase("server_online")) {
                eventSource = Online;
            } else if (telemetryEnvironmentName.equalsIgnoreCase("pwa")) {
                eventSource = Pwa;
            } else if (telemetryEnvironmentName.equalsIgnoreCase("pwa_online")) {
                eventSource = PwaOnline;
            } else {
                logger.warn("Telemetry event source not matched, defaulting to unknown");
            }
        }
        return eventSource;
    }

    public static boolean isDesktopType(final LtEventSource eventSource) {
        return eventSource != null && (eventSource.equals(Desktop) || eventSource.equals(Cli));
    }

    /**
     * Covers only Server and Online, unlike isServerType, which also includes Pwa and PwaOnline.
     */
    public static boolean isConductorType(final LtEventSource eventSource) {
        return eventSource != null && (eventSource.equals(Server) || eventSource.equals(Online));
    }

    /**
     * True for Server, Pwa, Online and PwaOnline, the union of the two helpers below.
     */
    public static boolean isServerType(final LtEventSource eventSource) {
        return isOnPremServerType(eventSource) || isOnlineType (eventSource);
    }

    public static boolean isOnPremServerType(final LtEventSource eventSource) {
        return eventSource != null && (eventSource.equals(Server) || eventSource.equals(Pwa));
    }

    public static boolean isOnlineType(final LtEventSource eventSource) {
        return eventSource != null && (eventSource.equals(Online) || eventSource.equals(PwaOnline));
    }

    @Override
    public String toString() {
        return text;
    }
}

/* Stand-in for the discovery engine's LoggerFactory. */
package com.fennerix.logging;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getName());
    }
}

package com.landetia.platform.logging;

/**
 * Stand-in for the platform's logger factory: one SLF4J logger a class.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(type));
    }
}

package com.landetia.platform.logging;

/**
 * Stand-in for the platform's logging facade: writes through SLF4J.
 */
public class Logger {

    private final org.slf4j.Logger delegate;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public boolean isInfoEnabled() {
        return delegate.isInfoEnabled();
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    public void info(String format, Object... args) {
        delegate.info(format, args);
    }

    public void debug(String format, Object... args) {
        delegate.debug(format, args);
    }
}

/* Stand-in for the discovery engine's Logger, on java.util.logging. */
package com.fennerix.logging;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger jul;

    Logger(String name) {
        jul = java.util.logging.Logger.getLogger(name);
    }

    public void debug(String message) {
        jul.fine(message);
    }

    public void warn(String message) {
        jul.warning(message);
    }

    public void warn(String message, Throwable t) {
        jul.log(Level.WARNING, message, t);
    }

    public void error(String message, Throwable t) {
        jul.log(Level.SEVERE, message, t);
    }

    /** A debug message with parameters, written by LogBuilder.log(). */
    public LogBuilder debugp(String message) {
        return new LogBuilder(jul, Level.FINE, message);
    }
}

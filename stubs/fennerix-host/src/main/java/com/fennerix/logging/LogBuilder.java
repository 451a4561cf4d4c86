/* Stand-in for the discovery engine's LogBuilder: a message with name=value parameters. */
package com.fennerix.logging;

import java.util.logging.Level;

public class LogBuilder {

    private final java.util.logging.Logger jul;
    private final Level level;
    private final StringBuilder message;

    LogBuilder(java.util.logging.Logger jul, Level level, String message) {
        this.jul = jul;
        this.level = level;
        this.message = new StringBuilder(message);
    }

    public LogBuilder p(String name, Object value) {
        message.append(' ').append(name).append('=').append(value);
        return this;
    }

    public void log() {
        jul.log(level, message.toString());
    }
}

package com.elverel.toc.jmx;

import java.util.Map;

/**
 * Stand-in for the platform's JMX client, through which a server process publishes monitoring
 * events to the platform's monitoring agent. No such agent runs here, so there is no client:
 * getJMXClient answers null and callers only log their events.
 */
public final class JMXClient {

    private JMXClient() {
    }

    /** The client of the platform's monitoring agent, or null when none runs. */
    public static JMXClient getJMXClient() {
        return null;
    }

    /** Publishes one event (its properties by name). */
    public void createEvent(Map<String, Object> properties) {
        throw new IllegalStateException("no monitoring agent");
    }
}

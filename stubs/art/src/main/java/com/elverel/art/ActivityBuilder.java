// Stand-in for the activity request tracing library's activity builder (see stubs/art/pom.xml).
package com.elverel.art;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Collects the context attributes of a named activity, then starts it. */
public class ActivityBuilder {
    private static final Logger logger = LoggerFactory.getLogger("com.elverel.art.activity");

    private final String name;
    private final boolean log;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    ActivityBuilder(String name, boolean log) {
        this.name = name;
        this.log = log;
    }

    public ActivityBuilder addContextAttributes(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public IActivity buildAndStartActivity() {
        Activity activity = new Activity(name, log, attributes);
        if (log) {
            logger.info("activity {} started {}", name, attributes);
        }
        return activity;
    }

    private static final class Activity implements IActivity {
        private final String name;
        private final boolean log;
        private final Map<String, String> attributes;
        private final Instant startTime = Instant.now();

        Activity(String name, boolean log, Map<String, String> contextAttributes) {
            this.name = name;
            this.log = log;
            this.attributes = new LinkedHashMap<>(contextAttributes);
        }

        @Override
        public Instant getStartTime() {
            return startTime;
        }

        @Override
        public synchronized void addActivityAttributes(String key, String value) {
            attributes.put(key, value);
        }

        @Override
        public synchronized void failException(Exception e) {
            if (log) {
                logger.warn("activity {} failed {}", name, attributes, e);
            }
        }

        @Override
        public synchronized void finish() {
            if (log) {
                logger.info("activity {} finished {}", name, attributes);
            }
        }
    }
}

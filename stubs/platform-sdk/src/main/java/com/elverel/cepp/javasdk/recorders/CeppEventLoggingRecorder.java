package com.elverel.cepp.javasdk.recorders;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's event logging recorder, which ships product events to the platform's
 * event pipeline: here each event, when recording is on, is written to the application log
 * (logger "cepp.events") instead.
 */
public final class CeppEventLoggingRecorder implements ICeppEventRecorder {
    private static final Logger EVENTS = LoggerFactory.getLogger("cepp.events");

    private final CeppEventLoggingRecorderConfig config;

    private CeppEventLoggingRecorder(CeppEventLoggingRecorderConfig config) {
        this.config = config;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void record(String eventName, Map<String, Object> attributes) {
        if (!config.isRecordingEnabled()) {
            return;
        }
        try {
            EVENTS.info("{} {}", eventName, attributes);
        } catch (RuntimeException e) {
            if (!config.isIoErrorSuppressionEnabled()) {
                throw e;
            }
        }
    }

    public static final class Builder {
        private CeppEventLoggingRecorderConfig config = CeppEventLoggingRecorderConfig.builder().build();

        public Builder config(CeppEventLoggingRecorderConfig config) {
            this.config = config;
            return this;
        }

        public CeppEventLoggingRecorder build() {
            return new CeppEventLoggingRecorder(config);
        }
    }
}

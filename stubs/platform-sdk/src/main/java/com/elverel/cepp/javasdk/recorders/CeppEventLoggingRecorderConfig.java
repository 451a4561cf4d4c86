/*
 * Immutable recorder settings made through the nested Builder; each flag starts false, so a config
 * built without setters has recording off and errors not suppressed.
 */
package com.elverel.cepp.javasdk.recorders;

/**
 * Stand-in for the settings of the platform's event logging recorder: whether it records at all,
 * whether I/O errors while recording are swallowed, and whether it runs in the hosted (online)
 * service.
 */
public final class CeppEventLoggingRecorderConfig {
    private final boolean ioErrorSuppressionEnabled;
    private final boolean recordingEnabled;
    private final boolean tableauOnline;

    private CeppEventLoggingRecorderConfig(Builder builder) {
        this.ioErrorSuppressionEnabled = builder.ioErrorSuppressionEnabled;
        this.recordingEnabled = builder.recordingEnabled;
        this.tableauOnline = builder.tableauOnline;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isIoErrorSuppressionEnabled() {
        return ioErrorSuppressionEnabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public boolean isTableauOnline() {
        return tableauOnline;
    }

    public static final class Builder {
        private boolean ioErrorSuppressionEnabled;
        private boolean recordingEnabled;
        private boolean tableauOnline;

        public Builder ioErrorSuppressionEnabled(boolean value) {
            this.ioErrorSuppressionEnabled = value;
            return this;
        }

        public Builder recordingEnabled(boolean value) {
            this.recordingEnabled = value;
            return this;
        }

        public Builder tableauOnline(boolean value) {
            this.tableauOnline = value;
            return this;
        }

        public CeppEventLoggingRecorderConfig build() {
            return new CeppEventLoggingRecorderConfig(this);
        }
    }
}

package com.vallalor.loom.rest.runtime;

import com.vallalor.loom.adp.AdpStatus;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.lang.api.FlowMetadata;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.rest.api.Domain;
import com.vallalor.loom.rest.api.OutputRowCounts;
import com.vallalor.loom.rest.api.Status;

import java.util.UUID;

import javax.annotation.concurrent.Immutable;

/**
 * Represents the status of a flow execution.
 */
@Immutable
public class FlowStatus {

    /**
     * Metadata about the flow being executed.
     */
    public final FlowMetadata flowMetadata;

    /**
     * Latest status updated during execution.
     */
    public final Status latestStatus;

    /**
     * The schema of the resulting flow.
     */
    public final Schema schema;

    /**
     * Timing for various operations during execution.
     */
    public final FlowOperationTimings timing;

    /**
     * Row counts and running states per output node.
     */
    public final OutputRowCounts outputRowCounts;

    /**
     * Status returned by ADP.
     */
    public final AdpStatus adpStatus;

    /**
     * Rows of data seen during the execution.
     */
    public final long rowsSeen;

    /**
     * Etag for the flow status.
     * Not set by the builder, so it is always null here.
     */
    public final UUID etag;

    /**
     * Copies every builder field except latestStatStatus, which has no counterpart here.
     */
    private FlowStatus(Builder builder) {
        this.flowMetadata = builder.flowMetadata;
        this.latestStatus = builder.latestStatus;
        this.schema = builder.schema;
        this.timing = builder.timing;
        this.outputRowCounts = builder.outputRowCounts;
        this.adpStatus = builder.adpStatus;
        this.rowsSeen = builder.rowsSeen;
        // Because etag is always null, StatusMapInMemory.put never rejects a put over a status
        // built by this class.
        this.etag = null;
    }

    /**
     * Creates builder to build {@link FlowStatus}.
     *
     */
    public static class Builder {
        private FlowMetadata flowMetadata;
        private Status latestStatus;
        private Domain latestStatStatus;
        private Schema schema;
        private FlowOperationTimings timing;
        private OutputRowCounts outputRowCounts;
        private AdpStatus adpStatus;
        /**
         * Row counting starts at 0 unless set or copied.
         */
        private long rowsSeen = 0;

        public Builder() {
        }

        /**
         * Starts from an existing status. The field references are shared, not deep-copied, and
         * latestStatStatus starts null.
         */
        public Builder(FlowStatus flowStatus) {
            this.flowMetadata = flowStatus.flowMetadata;
            this.latestStatus = flowStatus.latestStatus;
            this.schema = flowStatus.schema;
            this.timing = flowStatus.timing;
            this.outputRowCounts = flowStatus.outputRowCounts;
            this.adpStatus = flowStatus.adpStatus;
            this.rowsSeen = flowStatus.rowsSeen;
        }

        /**
         * Builder to build FlowStatus.
         *
         * @return created FlowStatus.
         */
        public FlowStatus build() {
            // Each call snapshots the current builder values. Later setter calls do not change
            // statuses already built.
            return new FlowStatus(this);
        }

        /**
         * Set metadata value for FlowStatus.
         *
         * @param flowMetadata flow metadata.
         * @return FlowStatus builder.
         */
        public Builder setFlowMetadata(FlowMetadata flowMetadata) {
            this.flowMetadata = flowMetadata;
            return this;
        }

        /**
         * Get value of latest status.
         *
         * @return latest status value.
         */
        public Status getLatestStatus() {
            return latestStatus;
        }

        /**
         * Set latest status.
         *
         * @param latestStatus latest status.
         * @return Returns FlowStatus builder.
         */
        public Builder setLatestStatus(Status latestStatus) {
            this.latestStatus = latestStatus;
            return this;
        }

        /**
         * Get latest stat status.
         *
         * @return latest stat status;
         */
        public Domain getLatestStatStatus() {
            return latestStatStatus;
        }

        /**
         * Set latest stat status.
         *
         * @param latestStatStatus latest stat status.
         * @return Returns FlowStatus builder.
         */
        public Builder setLatestStatStatus(Domain latestStatStatus) {
            this.latestStatStatus = latestStatStatus;
            return this;
        }

        /**
         * Set value of schema.
         *
         * @param schema schema.
         * @return Returns FlowStatus builder.
         */
        public Builder setSchema(Schema schema) {
            this.schema = schema;
            return this;
        }

        /**
         * Set value of timing.
         *
         * @param timing timing for operations.
         * @return Returns FlowStatus builder.
         */
        public Builder setTiming(FlowOperationTimings timing) {
            this.timing = timing;
            return this;
        }

        /**
         * Get value of output row counts.
         *
         * @return output row counts.
         */
        public OutputRowCounts getOutputRowCounts() {
            return outputRowCounts;
        }

        /**
         * Set value of output row counts.
         *
         * @param outputRowCounts output row counts.
         * @return Returns FlowStatus builder.
         */
        public Builder setOutputRowCounts(OutputRowCounts outputRowCounts) {
            this.outputRowCounts = outputRowCounts;
            return this;
        }

        /**
         * Set value of adp status.
         *
         * @param adpStatus adp status.
         * @return Returns FlowStatus builder.
         */
        public Builder setAdpStatus(AdpStatus adpStatus) {
            this.adpStatus = adpStatus;
            return this;
        }

        /**
         * Set value of rows seen.
         *
         * @param rowsSeen rows seen.
         * @return Returns FlowStatus builder.
         */
        public Builder setRowsSeen(long rowsSeen) {
            this.rowsSeen = rowsSeen;
            return this;
        }

        /**
         * Add increment to row seen.
         *
         * @param increment increment that add to rowsSeen.
         */
        public void addRowsSeen(long increment) {
            // Returns void, so it cannot be chained. The sum is a plain long addition with no
            // overflow check.
            this.rowsSeen += increment;
        }

        /**
         * Get value of rows seen.
         *
         * @return rows seen.
         */
        public long getRowsSeen() {
            return this.rowsSeen;
        }
    }
}

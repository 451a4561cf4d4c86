/*
 * Value object holding a flow run's start and end times, read from and written to JSON as
 * startTime and endTime through the annotated constructor.
 */
package com.vallalor.loom.floworchestration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Start and end time (epoch milliseconds) of a flow run. An end time of 0 means the run has not
 * ended yet.
 */
public class FlowRunTiming {
    @JsonProperty("startTime")
    private final long startTime;
    @JsonProperty("endTime")
    private final long endTime;

    @JsonCreator
    public FlowRunTiming(@JsonProperty("startTime") long startTime, @JsonProperty("endTime") long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FlowRunTiming)) {
            return false;
        }
        FlowRunTiming that = (FlowRunTiming) o;
        // Equal when both times match; instanceof also admits subclasses. hashCode uses the same
        // two fields, so equal timings hash alike.
        return startTime == that.startTime && endTime == that.endTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime);
    }
}

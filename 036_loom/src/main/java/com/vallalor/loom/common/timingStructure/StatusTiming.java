/*
 * Records one state change of a flow: the start and end states, a delay the caller supplies, and a
 * timestamp the constructor reads from the clock. nodeId is not a constructor argument and is set
 * afterwards by the owning timings object.
 */
package com.vallalor.loom.common.timingStructure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class StatusTiming {
    @JsonProperty("nodeId")
    public String nodeId;

    @JsonProperty("uuid")
    public String uuid;

    @JsonProperty("startState")
    public String startState;

    @JsonProperty("timestamp")
    public long timestamp;

    @JsonProperty("endState")
    public String endState;
    @JsonProperty("delayMs")
    public double delayMs;

    @JsonCreator
    public StatusTiming(@JsonProperty("uuid") String uuid,
                        @JsonProperty("startState") String startState,
                        @JsonProperty("endState") String endState,
                        @JsonProperty("delayMs") double delayMs) {
        // Stamped at construction rather than passed in as an argument.
        this.timestamp = System.currentTimeMillis();
        this.uuid = uuid;
        this.startState = startState;
        this.endState = endState;
        this.delayMs = delayMs;
    }

    /**
     * All five compared fields must match. delayMs is boxed and compared as a Double.
     */
    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof StatusTiming)) {
            return false;
        }
        StatusTiming obj = (StatusTiming)other;
        return Objects.equals(this.uuid, obj.uuid)
                && Objects.equals(this.startState, obj.startState)
                && Objects.equals(this.endState, obj.endState)
                && Objects.equals(this.timestamp, obj.timestamp)
                && Objects.equals(this.delayMs, obj.delayMs);
    }

    /**
     * Leaves delayMs out of the hash. Equal objects still hash alike, because every hashed field
     * is also compared in equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uuid, startState, endState, timestamp);
    }
}

/*
 * Carries one AQL timing record, which Jackson builds and writes using the annotated property
 * names. The constructor does not take nodeId, so it stays null until its owner fills it in.
 */
package com.vallalor.loom.common.timingStructure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class AqlTiming {
    @JsonProperty("start")
    public long start;
    @JsonProperty("stop")
    public long stop;
    @JsonProperty("nodeId")
    public String nodeId;
    @JsonProperty("uuid")
    public String uuid;
    @JsonProperty("flowHash")
    public String flowHash;
    @JsonProperty("rowTransmitted")
    public long rowTransmitted;
    @JsonProperty("error")
    public String error;
    @JsonProperty("delayMs")
    public double delayMs;

    @JsonCreator
    public AqlTiming(@JsonProperty("start") long start,
                     @JsonProperty("stop") long stop,
                     @JsonProperty("uuid") String uuid,
                     @JsonProperty("flowHash") String flowHash,
                     @JsonProperty("rowTransmitted") long rowTransmitted,
                     @JsonProperty("error") String error) {
        this.start = start;
        this.stop = stop;
        this.uuid = uuid;
        this.flowHash = flowHash;
        this.rowTransmitted = rowTransmitted;
        this.error = error;
        // Derived from the two marks: start 1000 and stop 1250 give 250.0. The long difference is
        // widened to a double.
        this.delayMs = stop - start;
    }

    /**
     * Two records are equal when their flowHash values match, whatever their times. hashCode uses
     * the same single field, so the two stay consistent.
     */
    @Override
    public boolean equals(final Object other) {
        return other instanceof AqlTiming
                && ((AqlTiming) other).flowHash.equals(this.flowHash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flowHash);
    }
}

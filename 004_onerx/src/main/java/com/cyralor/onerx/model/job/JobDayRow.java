/*
 * Carries one jobs-list row as a Lombok data object with generated builder, constructors and
 * accessors, and Jackson maps every field to a JSON key equal to its field name.
 */
package com.cyralor.onerx.model.job;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One business day in the jobs list, with the run that covered it, its
 * scope, timing and target counters.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JobDayRow {

    /**
     * Boxed, so it can hold null, whereas the primitive int counters below default to zero when
     * unset.
     */
    @JsonProperty("runId")
    private Long runId;

    @JsonProperty("businessDay")
    private String businessDay;

    @JsonProperty("scopeFrom")
    private String scopeFrom;

    @JsonProperty("scopeTo")
    private String scopeTo;

    @JsonProperty("scopeVendorId")
    private String scopeVendorId;

    @JsonProperty("scopeVendorName")
    private String scopeVendorName;

    @JsonProperty("status")
    private String status;

    /** How many runs fed this day. */
    @JsonProperty("runs")
    private int runs;

    @JsonProperty("requestedBy")
    private String requestedBy;

    @JsonProperty("requestedByName")
    private String requestedByName;

    /**
     * Boxed like runId, so either timestamp may be null, for example finishedOn while it is unset.
     */
    @JsonProperty("startedOn")
    private Long startedOn;

    @JsonProperty("finishedOn")
    private Long finishedOn;

    @JsonProperty("targetsTotal")
    private int targetsTotal;

    @JsonProperty("targetsDone")
    private int targetsDone;

    @JsonProperty("targetsFailed")
    private int targetsFailed;

    @JsonProperty("unitsWritten")
    private int unitsWritten;

    @JsonProperty("errorMessage")
    private String errorMessage;

    @JsonProperty("host")
    private String host;

    @JsonProperty("coveredOn")
    private String coveredOn;

    /**
     * A primitive boolean, so it serializes as false rather than null when never set.
     */
    @JsonProperty("stopped")
    private boolean stopped;
}

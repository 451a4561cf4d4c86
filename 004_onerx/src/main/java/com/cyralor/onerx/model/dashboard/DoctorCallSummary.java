/*
 * Holds a call summary that Jackson maps to and from JSON, with Lombok supplying accessors,
 * equality and toString; it pairs a timestamp with per-period figures keyed by string, and the
 * four constants name those keys.
 */
package com.cyralor.onerx.model.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.LinkedHashMap;
import java.util.Map;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DoctorCallSummary {

    public static final String TODAY = "today";
    public static final String YESTERDAY = "yesterday";
    public static final String LAST_7_DAYS = "last7Days";
    public static final String THIS_MONTH = "thisMonth";

    @JsonProperty("computedAt")
    private Long computedAt;

    /**
     * LinkedHashMap keeps insertion order, so periods serialize in the order they were put.
     */
    @JsonProperty("periods")
    private Map<String, DoctorCallSummaryPeriod> periods = new LinkedHashMap<>();

}

/*
 * Holds versioned progress for a set of outputs, as a string-keyed map of OutputRowCount entries
 * bound to JSON. Each entry records a row count, a running status, start and end times, errors and
 * datasource identifiers. runningStatusFromRowCount derives a status from a bare row count, with
 * null meaning complete and -1 meaning publishing. Equality compares the version and the whole
 * map, and each entry compares all eight of its fields.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OutputRowCounts {
    /**
     * Shared instance with version 0 and an immutable empty map, so code holding it cannot add
     * entries.
     */
    public static final OutputRowCounts EMPTY_OUTPUT_ROW_COUNTS = new OutputRowCounts(0, ImmutableMap.of());

    /**
     * Each constant is written to JSON as its lowercase camel text, such as "runningQuery", and
     * read back by forValue.
     */
    public static enum RunningStatus {
        WAITING("waiting"),
        RUNNING_QUERY("runningQuery"),
        GENERATING_ROWS("generatingRows"),
        PUBLISHING("publishing"),
        COMPLETE("complete"),
        FAILED("failed");

        private String runningStatus;

        private RunningStatus(String runningStatus) {
            this.runningStatus = runningStatus;
        }

        @JsonValue
        public String getRunningStatus() {
            return this.runningStatus;
        }

        @JsonCreator
        public static RunningStatus forValue(String strValue) {
            // Linear scan with an exact, case-sensitive match on the JSON text; "RUNNING_QUERY" or
            // "RunningQuery" does not match "runningQuery". A null strValue throws
            // NullPointerException from equals.
            for (RunningStatus val : RunningStatus.values()) {
                if (strValue.equals(val.getRunningStatus())) {
                    return val;
                }
            }
            // Any unknown text fails with this exception, which stops deserialization of the
            // enclosing object.
            throw new RuntimeException("Unrecognized OutputRowCounts.RunningStatus value '" + strValue + "'");
        }
    }

    // -1 is used when the document is sent to be published.
    public static final Long ROW_COUNT_FOR_PUBLISHING = -1L;

    /**
     * Stored as a primitive, so it is never null; equals and hashCode box it for Objects.equals
     * and Objects.hash.
     */
    @JsonProperty("version")
    public final long version;

    /**
     * Kept as the reference passed in, with no copy; mutating the given map also changes this
     * object.
     */
    @JsonProperty("outputRowCounts")
    public final Map<String, OutputRowCount> outputRowCounts;

    /**
     * Progress of a single output. The shorter constructors fill the missing strings with "" and a
     * missing error list with a new empty ArrayList. All of them end in the eight-argument
     * constructor.
     */
    public static final class OutputRowCount {
        // outputRowCount == null means that the query has finished running and the rows are ready.
        @JsonProperty("outputRowCount")
        public final Long rowCount;

        @JsonProperty("runningStatus")
        public final RunningStatus runningStatus;

        /**
         * Primitive long, so a missing JSON value becomes 0 rather than null.
         */
        @JsonProperty("startTime")
        public final long startTime;

        @JsonProperty("endTime")
        public final long endTime;

        /**
         * Stored as passed; the shorter constructors without an errors argument give each instance
         * its own mutable empty list.
         */
        @JsonProperty("errors")
        public final List<Error> errors;

        @JsonProperty("datasourceId")
        public final String datasourceId;

        @JsonProperty("datasourceDbname")
        public final String datasourceDbname;

        @JsonProperty("dataRoleId")
        public final String dataRoleId;

        /**
         * Used from code only; Jackson uses the constructor marked JsonCreator. This one sets
         * errors to a new empty list and the three datasource strings to "".
         */
        public OutputRowCount(
                @JsonProperty("outputRowCount") Long rowCount,
                @JsonProperty("runningStatus") RunningStatus runningStatus,
                @JsonProperty("startTime") long startTime,
                @JsonProperty("endTime") long endTime) {
            this(rowCount, runningStatus, startTime, endTime, new ArrayList<Error>(), "", "");
        }

        public OutputRowCount(
                @JsonProperty("outputRowCount") Long rowCount,
                @JsonProperty("runningStatus") RunningStatus runningStatus,
                @JsonProperty("startTime") long startTime,
                @JsonProperty("endTime") long endTime,
                @JsonProperty("errors") List<Error> errors) {
            this(rowCount, runningStatus, startTime, endTime, errors, "", "");
        }

        /**
         * Takes the datasource identifiers and substitutes a new empty error list.
         */
        public OutputRowCount(
                @JsonProperty("outputRowCount") Long rowCount,
                @JsonProperty("runningStatus") RunningStatus runningStatus,
                @JsonProperty("startTime") long startTime,
                @JsonProperty("endTime") long endTime,
                @JsonProperty("datasourceId") String datasourceId,
                @JsonProperty("datasourceDbname") String datasourceDbname,
                @JsonProperty("dataRoleId") String dataRoleId) {
            this(rowCount, runningStatus, startTime, endTime, new ArrayList<Error>(), datasourceId, datasourceDbname, dataRoleId);
        }

        /**
         * Takes errors and two datasource strings; dataRoleId defaults to "".
         */
        public OutputRowCount(
                @JsonProperty("outputRowCount") Long rowCount,
                @JsonProperty("runningStatus") RunningStatus runningStatus,
                @JsonProperty("startTime") long startTime,
                @JsonProperty("endTime") long endTime,
                @JsonProperty("errors") List<Error> errors,
                @JsonProperty("datasourceId") String datasourceId,
                @JsonProperty("datasourceDbname") String datasourceDbname) {
            this(rowCount, runningStatus, startTime, endTime, errors, datasourceId, datasourceDbname, "");
        }

        /**
         * Jackson builds entries through this constructor. JSON properties it does not find arrive
         * as null for the objects and 0 for the long times.
         */
        @JsonCreator
        public OutputRowCount(
                @JsonProperty("outputRowCount") Long rowCount,
                @JsonProperty("runningStatus") RunningStatus runningStatus,
                @JsonProperty("startTime") long startTime,
                @JsonProperty("endTime") long endTime,
                @JsonProperty("errors") List<Error> errors,
                @JsonProperty("datasourceId") String datasourceId,
                @JsonProperty("datasourceDbname") String datasourceDbname,
                @JsonProperty("dataRoleId") String dataRoleId) {
            this.rowCount = rowCount;
            this.runningStatus = runningStatus;
            this.startTime = startTime;
            this.endTime = endTime;
            this.errors = errors;
            this.datasourceId = datasourceId;
            this.datasourceDbname = datasourceDbname;
            this.dataRoleId = dataRoleId;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object instanceof OutputRowCount) {
                OutputRowCount outputRowCount = (OutputRowCount) object;
                // The long times are boxed here and compared by value; two entries are equal only
                // if all eight fields match.
                return Objects.equals(rowCount, outputRowCount.rowCount) &&
                        Objects.equals(runningStatus, outputRowCount.runningStatus) &&
                        Objects.equals(startTime, outputRowCount.startTime) &&
                        Objects.equals(endTime, outputRowCount.endTime) &&
                        Objects.equals(errors, outputRowCount.errors) &&
                        Objects.equals(datasourceId, outputRowCount.datasourceId) &&
                        Objects.equals(datasourceDbname, outputRowCount.datasourceDbname) &&
                        Objects.equals(dataRoleId, outputRowCount.dataRoleId);
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Only six fields are hashed, leaving out datasourceDbname and dataRoleId. Entries
            // that are equal still hash alike, because equality needs all six hashed fields to
            // match.
            return Objects.hash(rowCount, runningStatus, startTime, endTime, errors, datasourceId);
        }
    }

    @JsonCreator
    public OutputRowCounts(
            @JsonProperty("version") long version,
            @JsonProperty("outputRowCounts") Map<String, OutputRowCount> outputRowCounts) {
        this.version = version;
        this.outputRowCounts = outputRowCounts;
    }

    /**
     * Null is tested first, because the later comparisons unbox rowCount and would throw on null.
     * Traces: null gives COMPLETE, -1 gives PUBLISHING, 0 gives RUNNING_QUERY and 5 gives
     * GENERATING_ROWS. Any other negative, such as -2, matches no branch and keeps the
     * RUNNING_QUERY default. WAITING and FAILED are never returned.
     */
    public static RunningStatus runningStatusFromRowCount(Long rowCount) {
        RunningStatus runningStatus = RunningStatus.RUNNING_QUERY;
        if (rowCount == null) {
            runningStatus = RunningStatus.COMPLETE;
        } else if (rowCount.equals(ROW_COUNT_FOR_PUBLISHING)) {
            runningStatus = RunningStatus.PUBLISHING;
        } else if (rowCount == 0) {
            runningStatus = RunningStatus.RUNNING_QUERY;
        } else if (rowCount > 0) {
            runningStatus = RunningStatus.GENERATING_ROWS;
        }
        return runningStatus;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object instanceof OutputRowCounts) {
            OutputRowCounts outputRowCounts = (OutputRowCounts) object;
            // version is boxed for Objects.equals; the maps are compared with Map.equals, entry by
            // entry, which in turn uses OutputRowCount.equals.
            return Objects.equals(version, outputRowCounts.version) &&
                    Objects.equals(this.outputRowCounts, outputRowCounts.outputRowCounts);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, outputRowCounts);
    }
}

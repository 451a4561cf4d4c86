/*
 * Holds a JSON-mapped snapshot of a flow job: its hash, data version, running state, counters,
 * error details, timing and sampling state. Four convenience constructors fill in defaults and
 * delegate to the Jackson creator constructor, which is the only place fields are assigned. equals
 * and hashCode use the same ten fields and leave out rootCauseErrorMsg and isSampled, while
 * toString prints a seven-field subset. Five fields are non-final, so holders can update running
 * state, evaluated-output count, timing, error info and sampling after construction.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.floworchestration.FlowRunTiming;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

/** Basic status information about the state of a flow job. */
public class Status {

  @JsonProperty("flowHash")
  public final String flowHash;

  @JsonProperty("dataVersion")
  public final String dataVersion;

  /**
   * Non-final, like numberOutputsEvaluated, flowRunTiming, errorInfo and isSampled. All of these
   * except isSampled feed equals and hashCode, so updating one changes the instance's hash.
   */
  @JsonProperty("runningStatus")
  public RunningStatus runningStatus;

  @JsonProperty("outputRowCounts")
  public final OutputRowCounts outputRowCounts;

  @JsonProperty("version")
  public final long version;

  /**
   * Convenience constructors that take no high-water mark store -1 here. JSON lacking the property
   * instead yields 0 through the creator constructor, under Jackson's default handling of absent
   * primitives.
   */
  @JsonProperty("highWaterMark")
  public final long highWaterMark;

  @JsonProperty("errorMessage")
  public final ErrorMessage errorMessage;

  @JsonProperty("rootCauseErrorMsg")
  public final String rootCauseErrorMsg;

  @JsonProperty("numberOutputsEvaluated")
  public int numberOutputsEvaluated;

  @JsonProperty("flowRunTiming")
  public FlowRunTiming flowRunTiming;

  @JsonProperty("errorInfo")
  public ErrorInfo errorInfo;

  @JsonProperty("isSampled")
  public SampledState isSampled;

  /**
   * Needs no data version or version: it stores dataVersion null, version 0, zero evaluated
   * outputs, highWaterMark -1, empty row counts and empty errors. It is the only convenience
   * constructor that keeps a caller-supplied flowRunTiming.
   */
  public Status(
      String flowHash,
      RunningStatus runningStatus,
      ErrorMessage errorMessage,
      String rootCauseErrorMsg,
      FlowRunTiming flowRunTiming,
      SampledState isSampled) {
    this(
        flowHash,
        null,
        runningStatus,
        0,
        errorMessage,
        rootCauseErrorMsg,
        0,
        -1,
        OutputRowCounts.EMPTY_OUTPUT_ROW_COUNTS,
        flowRunTiming,
        ErrorInfoCreator.EMPTY_ERRORS,
        isSampled);
  }

  /**
   * Like the next two constructors, leaves flowRunTiming null and uses empty row counts and empty
   * errors. Here numberOutputsEvaluated is 0 and highWaterMark is -1.
   */
  public Status(
      String flowHash,
      String dataVersion,
      RunningStatus runningStatus,
      long version,
      ErrorMessage errorMessage,
      String rootCauseErrorMsg,
      SampledState isSampled) {
    this(
        flowHash,
        dataVersion,
        runningStatus,
        version,
        errorMessage,
        rootCauseErrorMsg,
        0,
        -1,
        OutputRowCounts.EMPTY_OUTPUT_ROW_COUNTS,
        null,
        ErrorInfoCreator.EMPTY_ERRORS,
        isSampled);
  }

  /**
   * Adds the evaluated-output count; highWaterMark still defaults to -1.
   */
  public Status(
      String flowHash,
      String dataVersion,
      RunningStatus runningStatus,
      long version,
      ErrorMessage errorMessage,
      String rootCauseErrorMsg,
      int numberOutputsEvaluated,
      SampledState isSampled) {
    this(
        flowHash,
        dataVersion,
        runningStatus,
        version,
        errorMessage,
        rootCauseErrorMsg,
        numberOutputsEvaluated,
        -1,
        OutputRowCounts.EMPTY_OUTPUT_ROW_COUNTS,
        null,
        ErrorInfoCreator.EMPTY_ERRORS,
        isSampled);
  }

  /**
   * Takes every scalar field; only row counts, timing and error info stay at their defaults
   * (empty, null, empty).
   */
  public Status(
      String flowHash,
      String dataVersion,
      RunningStatus runningStatus,
      long version,
      ErrorMessage errorMessage,
      String rootCauseErrorMsg,
      int numberOutputsEvaluated,
      long highWaterMark,
      SampledState isSampled) {
    this(
        flowHash,
        dataVersion,
        runningStatus,
        version,
        errorMessage,
        rootCauseErrorMsg,
        numberOutputsEvaluated,
        highWaterMark,
        OutputRowCounts.EMPTY_OUTPUT_ROW_COUNTS,
        null,
        ErrorInfoCreator.EMPTY_ERRORS,
        isSampled);
  }

  /**
   * Jackson builds instances through this constructor, matching each JSON key to the annotated
   * parameter. It copies every argument as given, with no null checks or defaults, and every other
   * constructor funnels into it.
   */
  @JsonCreator
  public Status(
      @JsonProperty("flowHash") String flowHash,
      @JsonProperty("dataVersion") String dataVersion,
      @JsonProperty("runningStatus") RunningStatus runningStatus,
      @JsonProperty("version") long version,
      @JsonProperty("errorMessage") ErrorMessage errorMessage,
      @JsonProperty("rootCauseErrorMsg") String rootCauseErrorMsg,
      @JsonProperty("numberOutputsEvaluated") int numberOutputsEvaluated,
      @JsonProperty("highWaterMark") long highWaterMark,
      @JsonProperty("outputRowCounts") OutputRowCounts outputRowCounts,
      @JsonProperty("flowRunTiming") FlowRunTiming flowRunTiming,
      @JsonProperty("errorInfo") ErrorInfo errorInfo,
      @JsonProperty("isSampled") SampledState isSampled) {
    this.flowHash = flowHash;
    this.dataVersion = dataVersion;
    this.runningStatus = runningStatus;
    this.version = version;
    this.highWaterMark = highWaterMark;
    this.errorMessage = errorMessage;
    this.rootCauseErrorMsg = rootCauseErrorMsg;
    this.numberOutputsEvaluated = numberOutputsEvaluated;
    this.outputRowCounts = outputRowCounts;
    this.flowRunTiming = flowRunTiming;
    this.errorInfo = errorInfo;
    this.isSampled = isSampled;
  }

  @Override
  public String toString() {
    // Leaves out outputRowCounts, rootCauseErrorMsg, flowRunTiming, errorInfo and isSampled, so
    // the text shows only hash, versions, state, error message and counters.
    return new ToStringBuilder(this)
        .append("flowHash", flowHash)
        .append("dataVersion", dataVersion)
        .append("runningStatus", runningStatus)
        .append("version", version)
        .append("highWaterMark", highWaterMark)
        .append("errorMessage", errorMessage)
        .append("numberOutputsEvaluated", numberOutputsEvaluated)
        .toString();
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object instanceof Status) {
      Status that = (Status) object;
      // Objects.equals boxes version, highWaterMark and numberOutputsEvaluated, which compares
      // their values. rootCauseErrorMsg and isSampled are not compared, so two statuses differing
      // only there are equal.
      return Objects.equals(this.flowHash, that.flowHash)
          && Objects.equals(this.dataVersion, that.dataVersion)
          && Objects.equals(this.runningStatus, that.runningStatus)
          && Objects.equals(this.version, that.version)
          && Objects.equals(this.highWaterMark, that.highWaterMark)
          && Objects.equals(this.errorMessage, that.errorMessage)
          && Objects.equals(this.numberOutputsEvaluated, that.numberOutputsEvaluated)
          && Objects.equals(this.outputRowCounts, that.outputRowCounts)
          && Objects.equals(this.flowRunTiming, that.flowRunTiming)
          && Objects.equals(this.errorInfo, that.errorInfo);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal instances get equal hashes.
    return Objects.hash(
        flowHash,
        dataVersion,
        runningStatus,
        version,
        highWaterMark,
        errorMessage,
        numberOutputsEvaluated,
        outputRowCounts,
        flowRunTiming,
        errorInfo);
  }
}

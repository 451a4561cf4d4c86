/*
 * Keeps per-flow run state in a StatusMap keyed by flow uuid and serves it back to REST callers.
 * Writers go through updateStatus, which reads the stored FlowStatus, merges the incoming status,
 * schema, timings and output row counts into a builder, and writes the result back only if the
 * entry's etag is unchanged, retrying on failure. updateOverallStatus and the heartbeat-failure
 * path of getOverallStatus both route through updateStatus, while updateCompilationStatus edits
 * the stored status directly. Readers look an entry up by uuid: getOverallStatus may first mark a
 * flow Failed when its materialization write heartbeat is unhealthy, and getStatus builds on it
 * with localized error info and the schema.
 */
package com.vallalor.loom.rest.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.adp.AdpStatus;
import com.vallalor.loom.cache.MaterializationCache;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.common.timingStructure.StatusTiming;
import com.vallalor.loom.execution.engine.RowStatus;
import com.vallalor.loom.floworchestration.FlowRunTiming;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.rest.api.ErrorInfo;
import com.vallalor.loom.rest.api.ErrorInfoCreator;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.OutputRowCounts;
import com.vallalor.loom.rest.api.RunningStatus;
import com.vallalor.loom.rest.api.SampledState;
import com.vallalor.loom.rest.api.Status;
import com.vallalor.loom.rest.runtime.FlowStatus;
import com.vallalor.loom.rest.runtime.StatusMap;
import com.vallalor.loom.rest.runtime.StatusMapInMemory;
import com.vallalor.loom.rest.services.StatusService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalStatusService implements StatusService {

    static public final long DEFAULT_ROW_LIMIT = 1000;
    private static final long RETRY_DELAY_IN_SECONDS = 3L;
    private static final int RETRIES = 10;
    private static Logger logger = LoggerFactory.getLogger(LocalStatusService.class);
    private final long rowLimit;
    private final StatusMap statusMap;
    /**
     * When true, updateStatus asks the timings to log themselves once a flow reaches a finishing
     * state.
     */
    private final boolean logFlowOperationTimings;
    /**
     * getStatus passes this to ErrorInfoCreator to build the error info returned to callers.
     */
    private final ErrorSanitizer errorSanitizer;
    /**
     * May be null, in which case getOverallStatus skips the write heartbeat check.
     */
    private final MaterializationCache materializationCache;

    @VisibleForTesting
    public LocalStatusService() {
       // Test constructor: default row limit, timing logging off, an in-memory map, a sanitizer
       // that returns the message unchanged and no materialization cache, so the heartbeat check
       // never runs.
       this(DEFAULT_ROW_LIMIT, false, new StatusMapInMemory(0), (errorMessage, locale) -> errorMessage, null);
    }

    public LocalStatusService(long _rowLimit, boolean _logFlowOperationsTiming, StatusMap _statusMap,
                              ErrorSanitizer _errorSanitizer, MaterializationCache _materializationCache) {
        // A limit of zero or below falls back to DEFAULT_ROW_LIMIT, so 0 or -5 both become 1000.
        this.rowLimit = _rowLimit > 0 ? _rowLimit : DEFAULT_ROW_LIMIT;
        logFlowOperationTimings = _logFlowOperationsTiming;
        this.statusMap = _statusMap;
        this.errorSanitizer = _errorSanitizer;
        materializationCache = _materializationCache;
    }

    @Override
    public void updateStatus(@Nonnull UUID uuid, @Nullable Status status, @Nullable final Schema schema,
                             @Nullable final FlowOperationTimings timings, final boolean isCacheSampled, @Nullable final OutputRowCounts outputRowCounts) {
        // Each attempt re-reads the stored entry, so a retry after a failed conditional put merges
        // onto the newer state. Any Throwable, including the etag conflict thrown at the end,
        // triggers another attempt after 3 seconds, up to 10 retries; after that a
        // RuntimeException naming the flow uuid is thrown with the last failure as cause.
        Failsafe.with(new RetryPolicy()
                .withDelay(RETRY_DELAY_IN_SECONDS, TimeUnit.SECONDS)
                .withMaxRetries(RETRIES)
                .retryOn(Throwable.class))
                .onRetriesExceeded(e -> {
                    throw new RuntimeException(String.format("Failed update status for flow %s", uuid.toString()), e);
                })
                .run(() -> {
                    // Serializes read-merge-write attempts on this instance so two callers cannot
                    // interleave between the get and the put.
                    synchronized (this) {
                        FlowStatus flowStatus = statusMap.get(uuid);
                        FlowStatus.Builder flowStatusBuilder;
                        if (flowStatus == null) {
                            // A new entry must start with a status because readers dereference
                            // latestStatus; schema-only or timing-only updates are accepted only
                            // after the first status.
                            Preconditions.checkArgument(status != null,
                                    "StatusService.updateStatus MUST be called with a flow status the first time it " +
                                            "is called for a uuid.");
                            flowStatusBuilder = new FlowStatus.Builder();
                        } else {
                            // Copies the stored entry into a builder so fields this call does not
                            // supply keep their stored values.
                            flowStatusBuilder = new FlowStatus.Builder(flowStatus);
                        }

                        // Stays null unless both a new status and a stored one exist; the timing
                        // block below relies on that.
                        Status initialStatus = null;

                        // Update status if it isn't null.
                        if (status != null) {
                            // The incoming Status object is modified in place below before it is
                            // stored, so the caller's instance ends up holding the merged values.
                            initialStatus = flowStatusBuilder.getLatestStatus();
                            if (initialStatus != null) {
                                // Keeps the stored run timing when the caller sent none.
                                if (status.flowRunTiming == null && initialStatus.flowRunTiming != null) {
                                    status.flowRunTiming = initialStatus.flowRunTiming;
                                }

                                if (initialStatus.runningStatus != status.runningStatus) {
                                    // Flow status is changed.
                                    logger.info("flow: {} status is changed from {} to {}", uuid.toString(), initialStatus.runningStatus.name(), status.runningStatus.name());
                                }
                                // Example: a stored Finished with an incoming Running keeps
                                // Finished, while the rest of the incoming status is still
                                // applied.
                                if (initialStatus.runningStatus.isTerminal() && !status.runningStatus.isTerminal()) {
                                    // A terminal state is never replaced by a non-terminal one.
                                    logger.info("flow: {} trying to set a terminal state: {} to non-terminal state: {} is not done", uuid.toString(), initialStatus.runningStatus.name(), status.runningStatus.name());
                                    status.runningStatus = initialStatus.runningStatus;
                                }
                                // Error info always comes from the stored status, so once an entry
                                // exists this method never changes it; updateCompilationStatus is
                                // the path that writes it.
                                status.errorInfo = initialStatus.errorInfo;
                                // The sampled state is combined from the cache flag and the
                                // previous sampled state by SampledState.toSampledState.
                                status.isSampled = SampledState.toSampledState(isCacheSampled, initialStatus.isSampled);
                            }

                            flowStatusBuilder.setLatestStatus(status);
                        }

                        if(schema != null) {
                            // Stores a new Schema built from the given column schema rather than
                            // the passed instance.
                            flowStatusBuilder.setSchema(new Schema(schema.columnSchema));
                        }

                        if (timings != null) {
                            flowStatusBuilder.setTiming(timings);
                        }

                        if(outputRowCounts != null) {
                            OutputRowCounts latestOutputRowCounts = flowStatusBuilder.getOutputRowCounts();
                            Map<String, OutputRowCounts.OutputRowCount> outputRowCountsToSave = outputRowCounts.outputRowCounts;
                            
                            // Merges only when both a stored set and an incoming map exist;
                            // otherwise the incoming map replaces what is stored. Stored keys
                            // missing from the incoming map are kept, new keys are added as they
                            // are, and keys in both are combined field by field.
                            if(latestOutputRowCounts != null && outputRowCounts.outputRowCounts != null) {
                                long startTime;
                                // merge up to date outputRowCounts with the outputRowCounts saved in flowStatusBuilder
                                outputRowCountsToSave = new HashMap<>(latestOutputRowCounts.outputRowCounts);
                                for(String key : outputRowCounts.outputRowCounts.keySet()) {
                                    if(!outputRowCountsToSave.containsKey(key)) {
                                        outputRowCountsToSave.put(key, outputRowCounts.outputRowCounts.get(key));
                                    } else {
                                        OutputRowCounts.OutputRowCount latestOutputRowCount = outputRowCountsToSave.get(key);
                                        OutputRowCounts.OutputRowCount outputRowCount = outputRowCounts.outputRowCounts.get(key);
                                        // Start time stays at the stored value unless the case
                                        // below applies.
                                        startTime = latestOutputRowCount.startTime;
                                        
                                        // When a waiting output starts running or fails, take the given output row
                                        // count start time.
                                        if((outputRowCount.runningStatus == OutputRowCounts.RunningStatus.RUNNING_QUERY ||
                                                outputRowCount.runningStatus == OutputRowCounts.RunningStatus.FAILED) &&
                                                latestOutputRowCount.runningStatus == OutputRowCounts.RunningStatus.WAITING  &&
                                                outputRowCount.startTime != 0) {
                                            // Example: stored WAITING with start 100 and incoming
                                            // RUNNING_QUERY with start 250 saves 250; an incoming
                                            // start of 0 keeps 100.
                                            startTime = outputRowCount.startTime;
                                        }

                                        // Errors from both updates are concatenated, incoming
                                        // first, with no de-duplication.
                                        List<com.vallalor.loom.rest.api.Error> outputNodeErrors = new ArrayList<>(outputRowCount.errors);
                                        outputNodeErrors.addAll(latestOutputRowCount.errors);

                                        // we don't want to override the most recent row count with a missing or -1 row count
                                        Long latestRowCount = (outputRowCount.rowCount == null || outputRowCount.rowCount == -1) ? latestOutputRowCount.rowCount : outputRowCount.rowCount;
                                        // Running status, end time and datasource fields come from
                                        // the incoming entry. Example: stored rowCount 42 with
                                        // incoming -1 or null saves 42; incoming 50 saves 50.
                                        outputRowCountsToSave.put(key, new OutputRowCounts.OutputRowCount(latestRowCount, outputRowCount.runningStatus, startTime, outputRowCount.endTime, outputNodeErrors,
                                                outputRowCount.datasourceId, outputRowCount.datasourceDbname, outputRowCount.dataRoleId));
                                    }
                                }
                            }

                            // The saved counts carry the incoming version even when the map was
                            // merged.
                            OutputRowCounts currOutputRowCounts = new OutputRowCounts(outputRowCounts.version, outputRowCountsToSave);
                            flowStatusBuilder.setOutputRowCounts(currOutputRowCounts);
                        }

                        // initialStatus is only set when a status was supplied, so status is
                        // non-null inside this block.
                        if (timings != null && initialStatus != null) {
                            String initialStatusString = initialStatus.runningStatus != null ? initialStatus.runningStatus.toString() : "";
                            long initialVersion = initialStatus.version;
                            String currentStatusString = status.runningStatus != null ? status.runningStatus.toString() : "";
                            // The elapsed value is the version difference divided by 1,000,000, so
                            // versions 3,000,000 apart record 3.0.
                            StatusTiming statusTiming =
                                    new StatusTiming(uuid.toString(),
                                            initialStatusString,
                                            currentStatusString,
                                            (status.version - initialVersion) / 1000000.0);
                            timings.addStatusChange(statusTiming);

                            // flow finished, update and log the flow operation timings
                            if (status.runningStatus == RunningStatus.Finished ||
                                    status.runningStatus == RunningStatus.Failed ||
                                    status.runningStatus == RunningStatus.Cancelled ||
                                    status.runningStatus == RunningStatus.FailedToStart) {
                                // Only Finished, Failed, Cancelled and FailedToStart reach this;
                                // the third argument is passed as null.
                                timings.updateLoggingInfo(status.flowHash, uuid, null);
                                if (logFlowOperationTimings)
                                    timings.logTimingInfo();
                            }
                        }

                        // The put succeeds only if the entry still carries the etag read at the
                        // start of this attempt, or null for a new entry; a false result throws so
                        // Failsafe retries with fresh data.
                        if (!statusMap.put(uuid, flowStatusBuilder.build(), (flowStatus == null ? null : flowStatus.etag))) {
                            throw new RuntimeException(String.format("try to put a status with uuid %s that has been changed", uuid));
                        }
                    }
                });
    }

    /**
     * Updates the overall status for the specific flow.
     *
     * @param uuid
     * @param status
     * @param outputRowCounts
     */
    @Override
    public void updateOverallStatus(@Nonnull UUID uuid, @Nonnull final Status status, @Nullable final OutputRowCounts outputRowCounts) {
        // Passes no schema or timings and a false cache-sampled flag, so the merge, terminal-state
        // and retry rules of updateStatus all apply.
        updateStatus(uuid, status, null, null, false, outputRowCounts);
    }

    @Override
    public void updateCompilationStatus(@Nonnull UUID uuid, ErrorInfo errorInfo, int numberOutputsEvaluated) {
        // Does nothing for an unknown uuid. The stored latest status is changed in place and then
        // handed to statusMap.updateStatus under this instance's lock, without the etag check or
        // retries of updateStatus.
        FlowStatus flowStatus = statusMap.get(uuid);
        if (flowStatus != null) {
            flowStatus.latestStatus.errorInfo = errorInfo;
            flowStatus.latestStatus.numberOutputsEvaluated = numberOutputsEvaluated;
            synchronized (this) {
                statusMap.updateStatus(uuid, flowStatus.latestStatus);
            }
        }
    }

    /**
     * Remove a specific status
     *
     * @param uuid
     */
    @Override
    public void removeStatus(@Nonnull UUID uuid) {
        statusMap.remove(uuid);
    }

    /**
     * returns the statuses of all the running flow executions, keyed by uuid
     */
    @Override
    @Nonnull
    public ImmutableMap<UUID, Status> inflightOperations() {
        // The snapshot comes straight from the status map.
        return statusMap.getAllStatus();
    }

    /**
     * Trim the rows in this row status to be only the limited amount
     */
    private RowStatus trimRowStatus(FlowStatus.Builder flowStatusBuilder, RowStatus rowStatus) {
        if (rowStatus.rowValues.size() <= rowLimit - flowStatusBuilder.getRowsSeen()) {
            // Keep all the rows because we haven't sent enough rows yet.
            flowStatusBuilder.addRowsSeen(rowStatus.rowValues.size());
            return rowStatus;
        } else {
            // Trim to remaining - rows seen
            long trimmedRowSize = rowLimit - flowStatusBuilder.getRowsSeen();
            RowStatus trimmedRowStatus = new RowStatus(rowStatus.version, rowStatus.columnNames, rowStatus.rowValues.subList(0, (int )trimmedRowSize));
            flowStatusBuilder.addRowsSeen(trimmedRowSize);
            return trimmedRowStatus;
        }
    }

    private FlowStatus lookupLocalStatus(UUID uuid){
        return statusMap.get(uuid);
    }

    @Override
    public Status getOverallStatus(UUID uuid, long version, FlowEditSession flowEditSession) {
        FlowStatus status = lookupLocalStatus(uuid);
        if (status == null) {
            return null;
        }

        Status returnStatus = status.latestStatus;

        // Check if the materialization is still writing; if not, fail the status
        boolean writeHeartBeatHealthy = materializationCache == null
                || Strings.isNullOrEmpty(returnStatus.flowHash)
                || flowEditSession == null
                || materializationCache.checkWriteHeartBeat(flowEditSession.getCurrentSessionDbName(), returnStatus.flowHash);

        // The heartbeat is checked only when a cache, a non-empty flow hash and a session are all
        // present. When it is unhealthy, the flow is marked Failed only if failWrite returns true;
        // otherwise the stored status is used as is.
        if (!writeHeartBeatHealthy) {
            // set the status to error.
            if (materializationCache.failWrite(flowEditSession.getCurrentSessionDbName(), returnStatus.flowHash)) {
                // Writes a Failed status with the FlowEditorCrash message, keeping the root cause,
                // run timing and stored row counts, through the retrying update path.
                updateOverallStatus(uuid, new Status(
                        returnStatus.flowHash,
                        RunningStatus.Failed,
                        new ErrorMessage(
                                new I18nString("loomFlowOrchestrationResourceBundle", "FlowEditorCrash"),
                                new Object[0]),
                        returnStatus.rootCauseErrorMsg,
                        returnStatus.flowRunTiming,
                        SampledState.SampledStateUnknown),
                        status.outputRowCounts
                );
                // Re-reads so the caller sees the Failed status just stored; if the entry is gone
                // by then, the earlier values are used.
                FlowStatus updatedStatus = lookupLocalStatus(uuid);
                if (updatedStatus != null) {
                    status = updatedStatus;
                    returnStatus = status.latestStatus;
                }
            }
        }

        boolean updateFlowRunEndTime = false;

        FlowRunTiming flowRunTiming = returnStatus.flowRunTiming;
        FlowOperationTimings flowOperationTimings = status.timing;
        // When the operation timings end later than the recorded run end, the later end is
        // reported: run end 1000 and timings end 1200 give a run timing from the same start to
        // 1200. Only the returned copy changes, not the stored status.
        if (flowRunTiming != null && flowOperationTimings != null) {
            if (flowRunTiming.getEndTime() < flowOperationTimings.getEnd()) {
                flowRunTiming = new FlowRunTiming(flowRunTiming.getStartTime(), flowOperationTimings.getEnd());
                updateFlowRunEndTime = true;
            }
        }

        OutputRowCounts outputRowCounts = status.outputRowCounts;

        // A fresh Status is built whenever row counts exist or the end time moved; otherwise the
        // stored instance itself is returned.
        if (outputRowCounts != null || updateFlowRunEndTime) {
            returnStatus = new Status(
                    returnStatus.flowHash,
                    returnStatus.dataVersion,
                    returnStatus.runningStatus,
                    returnStatus.version,
                    returnStatus.errorMessage,
                    returnStatus.rootCauseErrorMsg,
                    returnStatus.numberOutputsEvaluated,
                    returnStatus.highWaterMark,
                    outputRowCounts,
                    flowRunTiming,
                    returnStatus.errorInfo,
                    returnStatus.isSampled);
        }

        return returnStatus;
    }

    @Override
    public Schema getOutputStatus(UUID uuid) {
        FlowStatus status = lookupLocalStatus(uuid);
        if (status == null) {
            return null;
        }
        return status.schema;
    }

    @Override
    @Nullable
    public AdpStatus getAdpStatus(UUID uuid) {
        FlowStatus status = lookupLocalStatus(uuid);
        if (status == null) {
            return null;
        }
        return status.adpStatus;
    }

    @Override
    @Nullable
    public FlowState getStatus(@Nonnull UUID uuid, long version, boolean excludeStats, boolean excludeSchema, Locale locale, FlowEditSession flowEditSession){
        // This lookup only decides whether the flow is known and supplies the timings; the status
        // comes from getOverallStatus, which may store a Failed status as a side effect.
        FlowStatus flowStatus = lookupLocalStatus(uuid);
        if (flowStatus == null) {
            return null;
        }

        Status status = getOverallStatus(uuid, version, flowEditSession);
        if (status == null) {
            return null;
        }

        // Localized error info is derived from the merged status using the requested locale and
        // the sanitizer.
        ErrorInfo errorInfo = ErrorInfoCreator.create(status, locale, errorSanitizer);

        Schema schema = null;
        if (!excludeSchema) {
            schema = getOutputStatus(uuid);
        }
        FlowOperationTimings timings = flowStatus.timing;
        // Timings come from the entry read before getOverallStatus ran; the schema is null when
        // excludeSchema is set.
        return new FlowState(uuid, status, errorInfo, null, null, schema, timings);
    }

}

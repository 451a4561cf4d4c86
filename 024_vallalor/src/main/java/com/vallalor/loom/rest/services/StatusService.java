package com.vallalor.loom.rest.services;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.adp.AdpStatus;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.rest.api.ErrorInfo;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.OutputRowCounts;
import com.vallalor.loom.rest.api.Status;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds status per flow and per node. Node updates, overall flow updates and compilation results
 * are separate calls. getOverallStatus, getOutputStatus, getAdpStatus and getStatus may all return
 * null when no state is held, so callers must check. removeStatus is idempotent, so repeated
 * cleanup of the same flow is harmless.
 */
public interface StatusService {
    /**
     * Value for the knownVersion parameter of getOverallStatus and getStatus that names no
     * particular version the caller has seen.
     */
    long ANY_VERSION = -1L;

    /**
     * Updates the status of a given flow
     *
     * @param nodeId    Unique identifier for the flow
     * @param nodeState State of the specific node
     * @param schema    An updated schema
     * @param timings   Timing information
     * @param reset     True if the status updates are cleared
     * @param rowCounts Updated row counts - can be null
     */
    void updateStatus(@Nonnull UUID nodeId, @Nullable Status nodeState, @Nullable Schema schema,
                      @Nullable FlowOperationTimings timings, boolean reset, @Nullable OutputRowCounts rowCounts);

    /**
     * Update a flow's status
     *
     * @param flowId    Unique identifier for the flow
     * @param newStatus state :e.g., compiling, ready, running, done, etc
     */
    void updateOverallStatus(@Nonnull UUID flowId, @Nonnull Status newStatus, @Nullable OutputRowCounts rows);

    /**
     * Updates the compilation status of a given flow
     */
    void updateCompilationStatus(@Nonnull UUID flowId, ErrorInfo errorInfo, int errorCount);

    /**
     * Remove the flow state from the service.  This is idempotent.
     */
    void removeStatus(@Nonnull UUID flowId);

    /**
     * @return A map between every flow with inflight operations and their states
     */
    @Nonnull
    ImmutableMap<UUID, Status> inflightOperations();

    /**
     * Get the overall status for a flow
     *
     * @param flowId          Unique identifier for the flow
     * @param knownVersion    Version that the caller has seen before
     * @param flowEditSession flow edit session for the flow id
     * @return The overall state for a flow, null if it can not be found
     */
    @Nullable
    Status getOverallStatus(UUID flowId, long knownVersion, FlowEditSession flowEditSession);

    /**
     * Given a node id, check if the parent of this node has had some progress.
     *
     * @param nodeID the output node Id in the flow
     * @return progress indicator.
     */
    @Nullable
    Schema getOutputStatus(UUID nodeID);

    /**
     * Get ADP status for a flow
     * For root node, status is the status for its parent node.
     * For non-root node, status is the status for itself and its parent node.
     *
     * @param nodePath node path for which the status is requested
     * @return ADP status for the node path, null if the flow status can't be found
     *         for both the node and possibly its parent node.
     */
    @Nullable
    AdpStatus getAdpStatus(UUID nodePath);

    /**
     * Get the detailed status for a flow
     *
     * @param flowId         Unique identifier for the flow
     * @param knownVersion   Version that the caller has seen before
     * @param includeAll     Should we include all node metadata?
     * @param includeComplex Should we include all complex types in the metadata?
     * @param locale         the locale to use for formatting errors
     * @return The full flow status of a flow
     */
    @Nullable
    FlowState getStatus(@Nonnull UUID flowId, long knownVersion, boolean includeAll, boolean includeComplex, Locale locale, FlowEditSession flowEditSession);
}

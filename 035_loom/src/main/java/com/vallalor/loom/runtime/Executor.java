package com.vallalor.loom.runtime;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.LogicalModelCompilerHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thin shim around the AQL query running code to turn it into something that implements Callable,
 * so that a FlowEvaluationJobCompletion could represent something other than an entire job with
 * endpoints.
 *
 * This is meant to be extended to to add input and output node specific functionality.
 *
 * @param <T> the implemenation of the CallbackImpl
 */
abstract class Executor<T extends CallbackImpl> implements Callable<NodeEvaluationResults> {


    protected final ExecutionUnit executionUnit;
    protected final EvaluationInstance evaluationInstance;
    protected final AqlRunner aqlRunner;
    protected final boolean shouldUseCallback;
    /**
     * Starts at -1 and keeps that value until a run assigns one, so cancel() before any run passes
     * -1 through to the AqlRunner.
     */
    protected long requestId;
    // assumes no more than 1k rows are used per batch
    protected static final int rowsPerBatch = 1000;

    private static Logger logger = LoggerFactory.getLogger(Executor.class);

    /**
     * Only for the subclasses
     */
    protected Executor(
        AqlRunner aqlRunner,
        EvaluationInstance evaluationInstance,
        ExecutionUnit executionUnit,
        boolean shouldUseCallback) {

        this.aqlRunner = aqlRunner;
        this.evaluationInstance = evaluationInstance;
        this.executionUnit = executionUnit;
        this.shouldUseCallback = shouldUseCallback;
        this.requestId = -1;
    }

    /**
     * Get the AQL callback, wrapped if necessary
     * @return the untyped callback
     */
    protected abstract Object getRawCallback();

    /**
     * @return the entity to pass to the backend - this is to handle a mismatch between the entity
     * you need to evaluate and the entity you need to get the datamodel from
     */
    protected abstract Entity getEntityToRun();

    /**
     * @return the callback, but with the correct type rather than Object
     */
    protected abstract T getCallback();

    /**
     * Waits for dependencies to be from the caches if necessary e.g. for an output node, you might
     * be using a materialized entity in the middle of your flow chain, so you need to wait for that
     * to be in the cache before passing off the results to the stuff at the end of your node chain.
     * @param entity the entity to check for dependencies on
     * @throws InputNodeFailureException if the cache transaction has failed
     * @return whether any of the cached results the entity depends on are sampled
     */
    protected boolean waitForAllDependencies(Entity entity) throws InputNodeFailureException {
        // The flags are ORed together, so one sampled dependency marks the whole result as
        // sampled; an entity with no materialized dependencies returns false.
        boolean isCacheSampled = false;

        List<MaterializedEntity> materializedEntities = new ArrayList<>();
        CacheOperation cacheOperation = evaluationInstance.getCacheTransaction();
        LogicalModelCompilerHelpers.findMaterializedEntities(entity, materializedEntities);
        for (MaterializedEntity e : materializedEntities) {
            // Entities at level none are neither waited on nor checked for sampling.
            if (e.getMaterializationLevel() != MaterializationLevel.none) {
                CacheRequest request = new CacheRequest(e.getHash(), cacheOperation.getDbName());
                // The wait must come before getCachedResult so that the sampled flag is read from
                // a completed write; a failed transaction surfaces here as
                // InputNodeFailureException.
                cacheOperation.waitForCacheWrite(request);
                isCacheSampled |= cacheOperation.getCachedResult(request).isSampled();
            }
        }
        return isCacheSampled;
    }

    /**
     * Determines if the results are sampled: either the entity's row limit has been reached,
     * or the underlying physical entity is considered sampled.
     *
     * @param entity the entity o check
     * @param numRowsOfResults the number of rows transmitted
     * @return whether or not the results are considered to be sampled
     */
    protected boolean isCacheSampled(Entity entity, long numRowsOfResults) {
        // A null or non-positive row limit means no limit. Reaching the limit counts as sampled:
        // with a limit of 1000, exactly 1000 rows returns true, and 999 rows falls through to the
        // physical check.
        if (entity.getRowLimit() != null && entity.getRowLimit() > 0 && numRowsOfResults >= entity.getRowLimit()) {
            return true;
        } else {
            return LogicalModelCompilerHelpers.isPhysicalEntitySampled(entity, numRowsOfResults);
        }
    }

    /**
     * A faithfull implementation of Callable::call - calls the AQL to get the datatable
     */
    @Override
    public abstract NodeEvaluationResults call() throws LoomException;

    /**
     * Cancels the run.  Calls through to the AqlRunner to stop the AQL run
     * @param flowEditSession
     */
    public void cancel(FlowEditSession flowEditSession) {
        // Uses the current requestId, so the cancel targets the most recent run this executor
        // started.
        aqlRunner.cancelAsyncRun(requestId, flowEditSession);
    }
}

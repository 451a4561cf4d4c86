package com.vallalor.loom.runtime;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.utils.SystemUseUtils;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Runs one unit of an execution plan. A unit whose entity is materialized writes it (into its cache
 * table, or into its output) through the AqlRunner, unless another run already wrote or is writing
 * the cache table, which is then waited for. A unit whose results are reported (a result unit)
 * tells the listener through its callback when it starts, how far it got and when it is done; the
 * listener's analyzers then read the rows.
 */
class EndpointExecutor extends Executor<HighWatermarkCallbackImpl> {
    private final HighWatermarkCallbackImpl callback;
    /** Set when a high watermark of the cache table this unit writes was reported: all its rows are then reported. */
    private boolean rowsReportedByHighWatermark;

    EndpointExecutor(AqlRunner aqlRunner,
                     EvaluationInstance evaluationInstance,
                     ExecutionUnit executionUnit,
                     HighWatermarkCallbackImpl callback) {
        super(aqlRunner, evaluationInstance, executionUnit, callback != null);
        this.callback = callback;
    }

    @Override
    protected Object getRawCallback() {
        return callback;
    }

    @Override
    protected Entity getEntityToRun() {
        Entity entity = executionUnit.getAnalysisModel().getEntity();
        return entity instanceof MaterializedEntity ? ((MaterializedEntity) entity).getPrevious() : entity;
    }

    @Override
    protected HighWatermarkCallbackImpl getCallback() {
        return callback;
    }

    @Override
    public NodeEvaluationResults call() throws LoomException {
        Entity entity = executionUnit.getAnalysisModel().getEntity();
        String outputTdsText = null;
        if (shouldUseCallback) {
            callback.start();
        }
        if (entity instanceof MaterializedEntity && writesTable((MaterializedEntity) entity)) {
            outputTdsText = materialize((MaterializedEntity) entity);
        } else {
            waitForAllDependencies(entity);
        }
        // A unit that failed is not done: its endpoint stays running until the plan's failure fails it.
        if (shouldUseCallback) {
            if (!rowsReportedByHighWatermark) {
                callback.getAllRecords();
            }
            callback.stop();
        }
        return new NodeEvaluationResults(executionUnit.getOutputEndpoint(), outputTdsText);
    }

    private static boolean writesTable(MaterializedEntity entity) {
        return entity.getMaterializationLevel() != MaterializationLevel.none;
    }

    /**
     * Writes the entity's table. A cache table is written once: when another operation holds its
     * write, this waits for it instead.
     */
    private String materialize(MaterializedEntity materializedEntity) throws LoomException {
        Entity entityToRun = getEntityToRun();
        waitForAllDependencies(entityToRun);
        boolean isOutput = MaterializationHelpers.isOutputEntity(materializedEntity);
        CacheOperation cacheOperation = evaluationInstance.getCacheTransaction();
        CacheRequest request = null;
        if (!isOutput && cacheOperation != null) {
            CacheRequest cacheRequest = new CacheRequest(materializedEntity.getHash(), cacheOperation.getDbName());
            if (cacheOperation.getCachedResult(cacheRequest) != null) {
                if (!cacheOperation.startCacheWrite(cacheRequest)) {
                    cacheOperation.waitForCacheWrite(cacheRequest);
                    return null;
                }
                request = cacheRequest;
            }
        }
        try {
            // a cache table's high watermark column is numbered by the data service as the rows are written
            WaitForAsyncRequestResultPresModel result = aqlRunner.selectIntoAsync(entityToRun,
                    materializedEntity,
                    SystemUseUtils.findHighWaterMarkColumnName(materializedEntity),
                    executionUnit.getOutputEndpoint(),
                    startTime -> { },
                    shouldUseCallback ? highWaterMark -> {
                        rowsReportedByHighWatermark = !isOutput;
                        callback.getHighWaterMark(highWaterMark);
                    } : null,
                    evaluationInstance.getFlowFile(),
                    rowsPerBatch,
                    evaluationInstance.getFlowEditSession(),
                    evaluationInstance.getSelectIntoOptions());
            if (evaluationInstance.isCanceling()) {
                throw new InputNodeFailureException(new ServerStatusInfo(new TableauErrorCode(-1268915213),
                        TableauErrorSource.System, TableauStatusCode.ABORTED), "The flow run was cancelled");
            }
            if (result != null && result.errorMessage != null && !result.errorMessage.isEmpty()) {
                throw new InputNodeFailureException(new ServerStatusInfo(new TableauErrorCode(-1268915212),
                        TableauErrorSource.System, TableauStatusCode.INTERNAL), result.errorMessage);
            }
            long rows = result != null ? result.rowsTransmitted : 0;
            if (request != null) {
                cacheOperation.setIsSampled(request, isCacheSampled(entityToRun, rows));
                cacheOperation.completeCacheWrite(request, rows * Math.max(1, entityToRun.getRowSizeApproximation()));
            }
            if (isOutput) {
                evaluationInstance.publishOutput(materializedEntity, executionUnit.getOutputEndpoint());
            }
            return result != null ? result.outputTdsText : null;
        } catch (LoomException | RuntimeException e) {
            if (request != null) {
                cacheOperation.failCacheWrite(request);
            }
            throw e;
        }
    }
}

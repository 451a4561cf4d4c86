/*
 * Runs one AQL select over a logical model's entity and returns the number of rows transmitted.
 * call() collects the entity's field names and types and picks an Arrow or FlatBuffer result
 * callback by feature flag. It then resolves the entity's runner and streams the select into that
 * callback in batches. Each block of column providers the callback hands back goes to
 * runAnalysisTask, which creates an analysis task, submits it to the async runner and registers
 * its future with the shared AnalysisFuture. When timing info is present, it records the result
 * count and is ended whether the select succeeds or throws.
 */
package com.vallalor.loom.evaluators.aql;

import com.google.common.base.Stopwatch;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.runtime.AnalysisFuture;
import com.vallalor.loom.analyzers.api.runtime.AnalysisTask;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerTaskCreator;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.exceptions.UnableToWriteXmlException;
import com.vallalor.loom.lang.api.callbacks.AnalysisSelectCallback;
import com.vallalor.loom.lang.api.callbacks.ArrowSelectCallback;
import com.vallalor.loom.lang.api.callbacks.FlatBufSelectCallback;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.minerva.grpc.MinervaClient;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * This class takes a built logical model, calls the appropriate select[...]Async API to populate the
 * callback (Arrow or Flat Buffer).
 */
public class AqlSingleQueryExecutor implements Callable<Long> {
    private static Logger logger = LoggerFactory.getLogger(AqlSingleQueryExecutor.class);

    /**
     * 1 << 20 is 1,048,576, the batch size passed to selectAsync.
     */
    private static final int BATCH_SIZE = 1 << 20;

    private final AsyncRunner asyncRunner;
    private final AnalyzerTaskCreator analysisRunner;

    private final LogicalModel logicalModel;
    private final AnalyzerPartitionTiming timingInfo;
    private final AnalysisFuture analysisFuture;
    private final Provider<Entity, AqlRunner> availableRunners;
    private static final StructuredLogger structuredLogger = StructuredLogger.getLogger(AqlSingleQueryExecutor.class);

    private final FlowEditSession flowEditSession;

    public AqlSingleQueryExecutor(final Provider<Entity, AqlRunner> availableRunners,
                                  final AsyncRunner runner,
                                  final AnalyzerTaskCreator analysisRunner,
                                  final LogicalModel logicalModel,
                                  final AnalyzerPartitionTiming timingInfo,
                                  final AnalysisFuture analysisFuture,
                                  final FlowEditSession flowEditSession) {
        this.availableRunners = availableRunners;
        // Substituting a NoOpAsyncRunner for null lets runAnalysisTask submit without checking for
        // null.
        this.asyncRunner = runner != null ? runner : new NoOpAsyncRunner();
        this.analysisRunner = analysisRunner;
        this.logicalModel = logicalModel;
        this.timingInfo = timingInfo;
        this.analysisFuture = analysisFuture;
        this.flowEditSession = flowEditSession;
    }

    @Override
    public Long call() throws UnableToWriteXmlException, IOException, LoomIOException {

        String analyzerName = analysisRunner.getAnalyzer().getName();
        Stopwatch stopwatch = Stopwatch.createStarted();
        structuredLogger.debug(EventType.fromString("aql-query-exec-begin"), StructuredLogAttributeMap.of("name", analyzerName));

        Entity entity = logicalModel.getEntity();

        // The two lists are filled in step, so index i of names and index i of types describe the
        // same field. Their order follows getFields().values().
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        fillInNameAndType(entity, names, types);

        AnalysisSelectCallback callback = null;

        // The Arrow path also takes its buffer allocator from the MinervaClient singleton and the
        // request id from the logging MDC of the current thread.
        if (FeatureFlags.isFeatureFlagEnabled("useArrowResultFormat")) {
            callback = new ArrowSelectCallback(timingInfo, this::runAnalysisTask, names, types,
                    MinervaClient.getInstance().getArrowBufferAllocator(),
                    MDC.get("requestId"), true);
        } else {
            callback = new FlatBufSelectCallback(timingInfo, this::runAnalysisTask, names, types);
        }

        long rowsTransmitted = 0;

        try {
            AqlRunner aqlRunner = availableRunners.get(entity);
            // A missing runner is reported here, inside the try, so the error is logged and
            // rethrown like any select failure and the finally block still ends the timing.
            if(aqlRunner == null) {
               throw new IllegalStateException("There is no valid runner for entity " + entity );
            }
            // The returned count becomes the task's result.
            rowsTransmitted = aqlRunner.selectAsync(entity, null,
                    (NextResultCallback) callback,
                    BATCH_SIZE,
                    analyzerName, flowEditSession);

            if(timingInfo != null) {
                // When no rows came back, the last-result time is stamped here with the current
                // time.
                if(rowsTransmitted == 0)
                    timingInfo.setLastResultRead(System.currentTimeMillis());
                timingInfo.setNumResults(rowsTransmitted);
            }
        } catch (Exception e) {
            logger.error("Problem processing an AQL Analysis request", e);
            // The original exception propagates unchanged. Because of this, callback.done() below
            // is skipped on failure.
            throw e;
        } finally {
            if(timingInfo != null)
                timingInfo.end();
        }

        // done() runs only after a successful select, and after the timing has been ended in the
        // finally block.
        callback.done();

        // Elapsed time is logged in seconds. For example, 2500 ms becomes 2500 / 1000.0 = 2.5.
        structuredLogger.debug(EventType.fromString("aql-query-exec-end"),
                StructuredLogAttributeMap.of("name", analyzerName, "rows", rowsTransmitted,
                        "elapsed", (double) stopwatch.elapsed(TimeUnit.MILLISECONDS) / 1000.0));
        return rowsTransmitted;
    }

    /**
     * The callback calls this for each result block. Every submitted task's future accumulates in
     * analysisFuture rather than being awaited here.
     */
    private void runAnalysisTask(AbstractColumnProvider[] providerResults) {
        AnalysisTask task = analysisRunner.create(providerResults, timingInfo);
        Future<Analyzer> analysisDoneFuture = asyncRunner.submit(task);
        analysisFuture.addTask(analysisDoneFuture);
    }

    /**
     * Appends to the given lists without clearing them, so callers must pass empty lists to keep
     * the two lists index-aligned with the entity's fields.
     */
    private static void fillInNameAndType(Entity entity, List<String> names, List<String> types) {
        for (LogicalField field : entity.getFields().values()) {
            names.add(field.getName());
            types.add(field.getDatatype());
        }
    }
}

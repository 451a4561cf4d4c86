package com.vallalor.loom.runtime;

import com.vallalor.loom.base.Provider;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.exceptions.FlowInterruptedException;
import com.vallalor.loom.flowEvaluation.api.CallbackIdentifier;
import com.vallalor.loom.flowEvaluation.api.EndpointEvaluationResult;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.flowEvaluation.api.FlowEvaluationJob;
import com.vallalor.loom.flowEvaluation.api.FlowEvaluationListener;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.api.utils.SystemUseUtils;
import com.vallalor.loom.lang.backend.ExecutionPlanImpl;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One run of an execution plan. {@link #start} submits a task for each unit of the plan, in an
 * order where every unit comes after the units feeding it (each task first waits for those); the
 * units whose results are reported tell the listener of their progress. {@link #waitForFlow} waits
 * for all units and gives the results of the reported ones.
 */
public class EvaluationInstance implements FlowEvaluationJob, AutoCloseable {
    private static final Logger logger = LoggerFactory.getLogger(EvaluationInstance.class);

    private final ExecutionPlan executionPlan;
    private final Provider<Entity, AqlRunner> availableRunners;
    private final AsyncRunner asyncRunner;
    private final Path flowFile;
    private final FlowEditSession flowEditSession;
    private final Map<String, String> selectIntoOptions;
    private final OutputPublisher outputPublisher;
    private final List<EndpointExecutor> executors = new ArrayList<>();
    private final List<Future<NodeEvaluationResults>> resultFutures = new ArrayList<>();
    private final List<Future<NodeEvaluationResults>> allFutures = new ArrayList<>();
    private volatile boolean canceling;
    private boolean closed;

    /** Publishes a written output (to the server, ...) once its table is written. */
    interface OutputPublisher {
        void publish(MaterializedEntity outputEntity, OutputEndpoint outputEndpoint, FlowEditSession flowEditSession)
                throws LoomException;
    }

    EvaluationInstance(ExecutionPlan executionPlan,
                       Provider<Entity, AqlRunner> availableRunners,
                       AsyncRunner asyncRunner,
                       Path flowFile,
                       FlowEditSession flowEditSession,
                       Map<String, String> selectIntoOptions,
                       OutputPublisher outputPublisher) {
        this.executionPlan = executionPlan;
        this.availableRunners = availableRunners;
        this.asyncRunner = asyncRunner;
        this.flowFile = flowFile;
        this.flowEditSession = flowEditSession;
        this.selectIntoOptions = selectIntoOptions;
        this.outputPublisher = outputPublisher;
    }

    @Override
    public synchronized Future<List<? extends EndpointEvaluationResult>> start(FlowEvaluationListener listener) {
        Set<ExecutionUnit> resultUnits = executionPlan.getResultUnits();
        Map<ExecutionUnit, Future<NodeEvaluationResults>> submitted = new IdentityHashMap<>();
        Map<ExecutionUnit, List<Future<NodeEvaluationResults>>> inputs = new IdentityHashMap<>();
        for (ExecutionUnit unit : orderedUnits()) {
            boolean reported = resultUnits.contains(unit);
            Entity entity = unit.getAnalysisModel().getEntity();
            HighWatermarkCallbackImpl callback = reported && listener != null
                    ? new HighWatermarkCallbackImpl(unit.getOutputEndpoint(),
                    unit.getOutputEndpoint() != null ? unit.getOutputEndpoint().nodeId : null,
                    listener, entity, SystemUseUtils.findHighWaterMarkColumnName(entity))
                    : null;
            EndpointExecutor executor = new EndpointExecutor(runnerFor(entity), this, unit, callback);
            executors.add(executor);
            List<Future<NodeEvaluationResults>> unitInputs = inputs.getOrDefault(unit, Collections.emptyList());
            Future<NodeEvaluationResults> future;
            try {
                future = asyncRunner.submit(() -> {
                    for (Future<NodeEvaluationResults> input : unitInputs) {
                        input.get();
                    }
                    if (canceling) {
                        throw cancelled();
                    }
                    return executor.call();
                });
            } catch (RejectedExecutionException e) {
                // The run could not start: the units submitted stop, and the plan's cache entries are given back.
                cancel();
                close();
                throw e;
            }
            submitted.put(unit, future);
            allFutures.add(future);
            if (reported) {
                resultFutures.add(future);
            }
            for (ExecutionUnit next : unit.getNext()) {
                inputs.computeIfAbsent(next, key -> new ArrayList<>()).add(future);
            }
        }
        return new FlowEvaluationJobCompletion(this, listener);
    }

    /** The units of the plan (not its root), each after all the units that feed it. */
    private List<ExecutionUnit> orderedUnits() {
        Map<ExecutionUnit, Integer> remainingInputs = new IdentityHashMap<>();
        List<ExecutionUnit> pending = new ArrayList<>(executionPlan.getExecutionRoot().getNext());
        Set<ExecutionUnit> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        while (!pending.isEmpty()) {
            ExecutionUnit unit = pending.remove(pending.size() - 1);
            if (seen.add(unit)) {
                for (ExecutionUnit next : unit.getNext()) {
                    remainingInputs.merge(next, 1, Integer::sum);
                    pending.add(next);
                }
            }
        }
        List<ExecutionUnit> ordered = new ArrayList<>();
        for (ExecutionUnit unit : seen) {
            if (!remainingInputs.containsKey(unit)) {
                ordered.add(unit);
            }
        }
        for (int i = 0; i < ordered.size(); i++) {
            for (ExecutionUnit next : ordered.get(i).getNext()) {
                if (remainingInputs.merge(next, -1, Integer::sum) == 0) {
                    ordered.add(next);
                }
            }
        }
        return ordered;
    }

    private AqlRunner runnerFor(Entity entity) {
        return entity instanceof MaterializedEntity
                ? availableRunners.get(((MaterializedEntity) entity).getPrevious())
                : availableRunners.get(entity);
    }

    /**
     * Waits until every unit has run, and returns the results of the reported units.
     *
     * @throws FlowInterruptedException if the run was cancelled (or this thread interrupted)
     * @throws LoomException the failure of the first unit that failed
     */
    public List<? extends EndpointEvaluationResult> waitForFlow() throws Exception {
        List<EndpointEvaluationResult> results = new ArrayList<>();
        List<Future<NodeEvaluationResults>> futures;
        synchronized (this) {
            futures = new ArrayList<>(allFutures);
        }
        for (Future<NodeEvaluationResults> future : futures) {
            try {
                NodeEvaluationResults result = future.get();
                if (resultFutures.contains(future)) {
                    results.add(result);
                }
            } catch (CancellationException e) {
                throw cancelled();
            } catch (InterruptedException e) {
                // The run was cancelled while this thread waited for it: its units not started yet
                // won't start, and it ends as cancelled.
                cancel();
                throw cancelled();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                while (cause instanceof ExecutionException && cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if (canceling) {
                    throw cancelled();
                }
                cancel();
                if (cause instanceof Exception) {
                    throw (Exception) cause;
                }
                throw e;
            }
        }
        if (canceling) {
            throw cancelled();
        }
        return results;
    }

    /** Stops the run: units not started yet won't start, and running queries are cancelled. */
    public void cancel() {
        canceling = true;
        List<EndpointExecutor> running;
        List<Future<NodeEvaluationResults>> futures;
        synchronized (this) {
            running = new ArrayList<>(executors);
            futures = new ArrayList<>(allFutures);
        }
        for (EndpointExecutor executor : running) {
            try {
                executor.cancel(flowEditSession);
            } catch (RuntimeException e) {
                logger.warn("Could not cancel a query of the flow run", e);
            }
        }
        // A running unit is interrupted: its call to the data service is cancelled, and the query with it.
        for (Future<NodeEvaluationResults> future : futures) {
            future.cancel(true);
        }
    }

    public boolean isCanceling() {
        return canceling;
    }

    /** Gives back the cache entries the plan held. */
    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        CacheOperation cacheOperation = getCacheTransaction();
        if (cacheOperation != null) {
            cacheOperation.close();
        }
    }

    /** The cache operation the plan was compiled in, through which its cache tables are written. */
    public CacheOperation getCacheTransaction() {
        return executionPlan instanceof ExecutionPlanImpl ? ((ExecutionPlanImpl) executionPlan).getCacheOperation() : null;
    }

    Path getFlowFile() {
        return flowFile;
    }

    FlowEditSession getFlowEditSession() {
        return flowEditSession;
    }

    Map<String, String> getSelectIntoOptions() {
        return selectIntoOptions;
    }

    void publishOutput(MaterializedEntity outputEntity, OutputEndpoint outputEndpoint) throws LoomException {
        if (outputPublisher != null) {
            outputPublisher.publish(outputEntity, outputEndpoint, flowEditSession);
        }
    }

    private static FlowInterruptedException cancelled() {
        return new FlowInterruptedException(new ServerStatusInfo(new TableauErrorCode(-1268915210),
                TableauErrorSource.System, TableauStatusCode.ABORTED));
    }
}

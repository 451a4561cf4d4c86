/*
 * Runs one flow evaluation job as a Callable. It installs fresh per-thread connection maps, starts
 * the job with its listener, blocks on the returned future, and always clears the thread-local
 * state afterwards. Failures come back as LoomException subclasses: a rejection becomes a capacity
 * error, an interruption or cancellation becomes an aborted run, and an execution failure becomes
 * either the innermost LoomException in the chain or a system error wrapping the root cause.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.ThreadLocalTdsConnectionMapping;
import com.vallalor.loom.exceptions.FlowInterruptedException;
import com.vallalor.loom.flowEvaluation.api.EndpointEvaluationResult;
import com.vallalor.loom.flowEvaluation.api.FlowEvaluationJob;
import com.vallalor.loom.flowEvaluation.api.FlowEvaluationListener;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class FlowRunner implements Callable<List<? extends EndpointEvaluationResult>> {
    final FlowEvaluationJob evaluator;
    final FlowEvaluationListener listener;

    public FlowRunner(
          FlowEvaluationJob evaluator,
          FlowEvaluationListener listener) {
        this.listener = listener;
        this.evaluator = evaluator;
    }

    /**
     * @return The result of executing the Flow if it succeeded (EndpointEvaluationResult has the
     * schema).
     * @throws LoomException Any failure during execution is rethrown as a LoomException.
     */
    @Override
    public List<? extends EndpointEvaluationResult> call() throws LoomException {
        try {
            // Both maps are new for each call and are set before start(), so the evaluation on
            // this thread sees no entries left over from an earlier call on the same thread. The
            // finally block removes them again.
            ThreadLocalTdsConnectionMapping.setTdsConnectionMapping(new ConcurrentHashMap<>());
            ThreadLocalTdsConnectionMapping.setTdsKeyLocks(new ConcurrentHashMap<>());
            Future<List<? extends EndpointEvaluationResult>> evaluationFuture =
                  evaluator.start(listener);
            return evaluationFuture.get();

        } catch (RejectedExecutionException rejectedExecutionException) {
            // A rejected task, whether it comes from start() or from get(), is reported as a
            // resource-exhausted capacity error.
            throw new LoomEngine.LoomNoMoreCapacityException(
                  new ServerStatusInfo(
                        new TableauErrorCode(-1631055081),
                    TableauErrorSource.System,
                    TableauStatusCode.RESOURCE_EXHAUSTED));
        } catch (InterruptedException | CancellationException ex) {
            // Interruption of this thread and cancellation of the evaluation both end as a
            // FlowInterruptedException with an aborted status.
            throw new FlowInterruptedException(
                  new ServerStatusInfo(
                        new TableauErrorCode(1319472809),
                        TableauErrorSource.System,
                        TableauStatusCode.ABORTED));
        } catch (ExecutionException executionException) {
            executionException.printStackTrace();
            // The innermost LoomException of the cause chain is unwrapped so a LoomException thrown
            // deep inside the evaluation reaches the caller unchanged, even one with a cause of its
            // own. Without one, the root cause is wrapped as a system error that keeps it and its
            // message.
            final Throwable rootCause = ExceptionUtils.getThrowableList(executionException).stream()
                  .filter(LoomException.class::isInstance).reduce((outer, inner) -> inner)
                  .orElse(ExceptionUtils.getRootCause(executionException));

            final LoomException loomException;
            // Example: take an ExecutionException wrapping a RuntimeException, which wraps
            // LoomException A, which wraps LoomException B, which wraps an IOException. The filter
            // keeps A and B, reduce picks B, and B is thrown. With no LoomException in the chain,
            // the IOException becomes the cause of a new LangSystemException.
            if (rootCause instanceof LoomException) {
                loomException = (LoomException) rootCause;
            } else {
                loomException =
                      new LangSystemException(
                            new ServerStatusInfo(
                                  new TableauErrorCode(-99138957),
                                  TableauErrorSource.System,
                                  TableauStatusCode.UNKNOWN),
                            rootCause,
                            rootCause.getLocalizedMessage());
            }

            throw loomException;
        } finally {
            // Runs both on success and on every thrown exception, so the thread-local mappings do
            // not outlive the call.
            ThreadLocalTdsConnectionMapping.clear();
        }
    }
}

package com.vallalor.loom.execution.engine;

import com.vallalor.loom.flowEvaluation.api.EndpointEvaluationResult;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * This class implements the java.util.concurrent.Future interface and represents
 * the final state of the Flow Execution if it fails due to a LoomException or is cancelled. As such, we don't
 * implement cancel() and other truly Future operations and only provide enough functionality for the server code
 * to fetch the EndpointEvaluationResults.
 */
public class FailedFlowFuture implements Future<List<? extends EndpointEvaluationResult>> {

    /**
     * Both get methods return this list at once. They never block, never throw, and ignore the
     * timeout.
     */
    private final List<EndpointEvaluationResult> endpointEvaluationResults;
    private final boolean wasCancelled;

    public FailedFlowFuture(
          @Nonnull List<EndpointEvaluationResult> endpointEvaluationResults,
          boolean wasCancelled) {
        this.endpointEvaluationResults = endpointEvaluationResults;
        this.wasCancelled = wasCancelled;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // We can't cancel or interrupt anything.
        // We return false per Future.cancel() spec: "Attempts to cancel execution of this task."
        // "This attempt will fail if the task has already completed."
        return false;
    }

    @Override
    public boolean isCancelled() {
        return wasCancelled;
    }

    /**
     * Always true, because an instance only stands for a run that has already failed or been
     * cancelled.
     */
    @Override
    public boolean isDone() {
        return true;
    }

    /**
     * Returns the stored results even when isCancelled() is true, instead of throwing
     * CancellationException.
     */
    @Override
    public List<? extends EndpointEvaluationResult> get() throws InterruptedException, ExecutionException {
        return endpointEvaluationResults;
    }

    /**
     * The timeout is ignored because there is nothing to wait for.
     */
    @Override
    public List<? extends EndpointEvaluationResult> get(long timeout, TimeUnit unit)
          throws InterruptedException, ExecutionException, TimeoutException {
        return endpointEvaluationResults;
    }
}

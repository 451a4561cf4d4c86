/*
 * Wraps the future of a running flow together with its evaluation instance, timings and an
 * identifier, and exposes them as a Future of endpoint evaluation results. The status and result
 * calls delegate straight to the wrapped future. cancel also signals the evaluation instance,
 * which cancelling only the inner future would not do.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.flowEvaluation.api.EndpointEvaluationResult;
import com.vallalor.loom.runtime.EvaluationInstance;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

public class RunningFlowState implements Future<List<? extends EndpointEvaluationResult>> {

  private  UUID uuid;
  private final Future<List<? extends EndpointEvaluationResult>> flowFuture;
  private final EvaluationInstance evaluationInstance;
  private final FlowOperationTimings timings;

  public RunningFlowState(
      UUID uuid,
      @Nonnull Future<List<? extends EndpointEvaluationResult>> flowFuture,
      @Nonnull EvaluationInstance evaluationInstance,
      FlowOperationTimings timings) {

    this.uuid = uuid;
    this.flowFuture = flowFuture;
    this.evaluationInstance = evaluationInstance;
    this.timings = timings;
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // The evaluation instance is cancelled first and unconditionally, so evaluation work is told
    // to stop even when the future has already completed. In that case the future's cancel returns
    // false, and the return value reflects only the future.
    evaluationInstance.cancel();
    return flowFuture.cancel(mayInterruptIfRunning);
  }

  @Override
  public boolean isCancelled() {
    return flowFuture.isCancelled();
  }

  @Override
  public boolean isDone() {
    return flowFuture.isDone();
  }

  @Override
  public List<? extends EndpointEvaluationResult> get() throws InterruptedException, ExecutionException {
    return flowFuture.get();
  }

  @Override
  public List<? extends EndpointEvaluationResult> get(long timeout, TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {

    return flowFuture.get(timeout, unit);
  }

  public EvaluationInstance getEvaluationInstance() {
    return evaluationInstance;
  }

  public FlowOperationTimings getTimings() {
    return timings;
  }

  public UUID getUuid() {
    return uuid;
  }
}

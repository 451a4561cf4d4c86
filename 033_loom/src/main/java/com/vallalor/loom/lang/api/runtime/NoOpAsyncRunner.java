package com.vallalor.loom.lang.api.runtime;

import com.google.common.util.concurrent.MoreExecutors;
import com.vallalor.loom.common.telemetry.LtStringConverter;
import com.elverel.endeavour.client.ExecutorServiceWithContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * NoOpAsyncRunner simply runs the callable on thread which submitted the task.
 */
public class NoOpAsyncRunner implements AsyncRunner {
  /**
   * Owned by this instance. The direct executor runs each task to completion inside submit, on
   * the caller's thread.
   */
  private final ExecutorService EXECUTOR_SERVICE =
      new ExecutorServiceWithContext(
          MoreExecutors.newDirectExecutorService(),
          LtStringConverter.CamelCaseToSnakeCase(NoOpAsyncRunner.class.getSimpleName()));

  @Override
  public <T> Future<T> submit(Callable<T> task) {
    // The returned Future is already done. An exception from the task is held in it rather than
    // thrown here.
    return EXECUTOR_SERVICE.submit(task);
  }

  /**
   * Get stats about the threadpool runners. Used to export metrics.
   *
   * @return empty map
   */
  @Override
  public Map<String, RunnerStats> getRunnerStats() {
    // Returns a fresh mutable map on each call.
    return new HashMap<>();
  }

  @Override
  public void uninitialize() {
    // The executor belongs to this instance, so other instances are not affected.
    EXECUTOR_SERVICE.shutdown();
  }
}

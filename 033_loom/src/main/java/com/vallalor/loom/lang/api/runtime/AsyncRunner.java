/*
 * Contract for running callables and handing back a Future, reporting per-runner pool statistics
 * by name, and releasing resources through uninitialize.
 */
package com.vallalor.loom.lang.api.runtime;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * AsyncRunner runs time-consumed operations asynchronously.
 */
public interface AsyncRunner {
  <T> Future<T> submit(Callable<T> task);

  Map<String, RunnerStats> getRunnerStats();

  void uninitialize();
}

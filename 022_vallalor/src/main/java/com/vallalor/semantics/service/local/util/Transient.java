package com.vallalor.semantics.service.local.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to retry methods that do I/O on flaky resources based on a pluggable failure retry policy, pluggable
 * back off policy for inter-retry delay and a retry limit.
 */
public final class Transient {
  private static Logger logger = LoggerFactory.getLogger(Transient.class);

  /**
   * Executes the call() method of the <code>RunCallback</code> object, and if it fails, retries the method based on the
   * default policies.
   *
   * @param callback The object whose call() method is executed with the retry policies in place.
   * @param <T> The callback method return type.
   * @return The value returned by the callback method.
   * @throws AggregateException An <code>AggregateException</code> object containing any thrown exceptions.
   */
  public static <T> T retry(final RunCallback<T> callback) throws AggregateException {
    // This policy retries on every Throwable, Errors included, so only the run limit ends a loop
    // that keeps failing.
    return retry(callback, throwable -> true);
  }

  /**
   * Executes the call() method of the <code>RunCallback</code> object, and if it fails, retries the method based on the
   * specified failure retry policy. Uses the default back-off policy and default retry limit.
   *
   * @param callback The object whose call() method is executed with the retry policies in place.
   * @param shouldRetry The failure retry policy callback.
   * @param <T> The callback method return type.
   * @return The value returned by the callback method.
   * @throws AggregateException An <code>AggregateException</code> object containing any thrown exceptions.
   */
  public static <T> T retry(final RunCallback<T> callback,
      final ShouldRetryCallback shouldRetry) throws AggregateException {
    // Ten runs in all: one first try plus up to nine retries.
    return retry(callback, shouldRetry, 10);
  }

  /**
   * Executes the call() method of the <code>RunCallback</code> object, and if it fails, retries the method based on the
   * specified failure retry policy and retry limit. Uses the default back-off policy.
   *
   * @param callback The object whose call() method is executed with the retry policies in place.
   * @param shouldRetry The failure retry policy callback.
   * @param retryCount The maximum number of runs, including the initial run.
   * @param <T> The callback method return type.
   * @return The value returned by the callback method.
   * @throws AggregateException An <code>AggregateException</code> object containing any thrown exceptions.
   */
  public static <T> T retry(final RunCallback<T> callback,
      final ShouldRetryCallback shouldRetry, final int retryCount) throws AggregateException {
    // The delay doubles with each failed attempt, starting at 500 ms and capped at 30 s. Attempts
    // 0 to 5 wait 500, 1000, 2000, 4000, 8000 and 16000 ms. Attempt 6 would be 32000 ms and is cut
    // to 30000.
    return retry(callback, shouldRetry, retryCount, i -> {
      final int initialDelayMillis = 500;
      final int maxDelayMillis = 30 * 1000;
      return (int) Math.min(maxDelayMillis, initialDelayMillis * Math.pow(2, i));
    });
  }

  /**
   * Executes the call() method of the <code>RunCallback</code> object, and if it fails, retries the method based on the
   * specified failure retry policy, retry limit, and between-retry delay callback.
   *
   * @param callback The object whose call() method is executed with the retry policies in place.
   * @param shouldRetry The failure retry policy callback.
   * @param retryCount The maximum number of runs, including the initial run.
   * @param backoffPolicy The back-off policy callback giving the delay between retries.
   * @param <T> The callback method return type.
   * @return The value returned by the callback method.
   * @throws AggregateException An <code>AggregateException</code> object containing any thrown exceptions.
   */
  public static <T> T retry(final RunCallback<T> callback, final ShouldRetryCallback shouldRetry,
      final int retryCount, final BackoffPolicy backoffPolicy) throws AggregateException {
    // Collects every failure in run order, so the thrown AggregateException lists all of them, not
    // just the last.
    final List<Throwable> errors = new ArrayList<>();

    // With retryCount of zero or less the callback never runs, and an AggregateException with no
    // children is thrown.
    for (int attempt = 0; attempt < retryCount; attempt++) {
      try {
        return callback.call();
      } catch (final Throwable e) {
        // Catching Throwable means Errors thrown by the callback are also recorded and passed to
        // shouldRetry.
        errors.add(e);

        if (shouldRetry.call(e)) {
          logger.warn("Failed running callback. Retrying.", e);

          // The attempt index passed in is zero-based, so the first failure asks for the delay of
          // attempt 0.
          final int delayMillis = backoffPolicy.call(attempt);
          // If the sleep is interrupted, the flag is restored and the loop goes on. With the flag
          // set, later sleeps throw at once, so the remaining retries run with no delay.
          try {
            Thread.sleep(delayMillis);
          } catch (final InterruptedException interrupedException) {
            // Preserve the interrupted status
            Thread.currentThread().interrupt();
          }
        } else {
          // A failure that is not to be retried ends the loop at once. The exception carries this
          // failure and all earlier ones.
          final AggregateException aggregateException =
              new AggregateException(errors.toArray(new Throwable[errors.size()]));
          logger.error("Failed running callback and policy dictates to not retry. Throwing.");
          throw aggregateException;
        }
      }
    }

    // Reached only when every run failed and each failure was judged retryable.
    final AggregateException aggregateException = new AggregateException(errors.toArray(new Throwable[errors.size()]));
    logger.error("Failed running callback after " + retryCount + " tries. Throwing.");
    throw aggregateException;
  }

  /**
   * Back-off policy callback interface.
   */
  public interface BackoffPolicy {
    /**
     * Computes the delay before the next try based on the number of attempts.
     *
     * @param attempt Number of attempts so far.
     * @return The delay in milliseconds before the next try.
     */
    int call(int attempt);
  }

  /**
   * Callback to decide if should retry run.
   */
  public interface ShouldRetryCallback {
    /**
     * Evaluates the run and returns a value indicating whether the run should be retried.
     *
     * @param throwable The exception from the failed run.
     * @return True if the run should be retried, false otherwise.
     */
    Boolean call(Throwable throwable);
  }

  /**
   * Callback to retry execution until it succeeds.
   *
   * @param <T> The callback method return type.
   */
  public interface RunCallback<T> {
    /**
     * Executes the run method and returns a value.
     *
     * @return The value generated by the run method.
     * @throws Throwable Any exception thrown by the method.
     */
    T call() throws Throwable;
  }
}

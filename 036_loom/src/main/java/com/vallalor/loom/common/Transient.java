/*
 * Runs a callback repeatedly until it returns a value, and records every throwable it raises. A
 * caller-supplied predicate decides after each failure whether to try again. A backoff policy
 * gives the sleep in milliseconds before the next attempt. The shorter overloads fill in defaults
 * step by step: retry on any throwable, then ten attempts, then exponential backoff. When retrying
 * stops, every recorded failure is thrown together in one AggregateException.
 */
package com.vallalor.loom.common;

import com.vallalor.loom.common.exceptions.AggregateException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to handle transient exceptions.
 */
public final class Transient
{
    private static Logger logger = LoggerFactory.getLogger(Transient.class);

    public interface RunCallback<T>
    {
        T call() throws Throwable;
    }

    public interface ShouldRetryCallback
    {
        Boolean call(Throwable ex);
    }

    public interface BackoffPolicy
    {
        int call(int tryIndex);
    }

    public static <T> T retry(RunCallback<T> callback) throws AggregateException
    {
        return retry(callback, (throwable -> true));
    }

    public static <T> T retry(RunCallback<T> callback, ShouldRetryCallback shouldRetry)
        throws AggregateException
    {
        return retry(callback, shouldRetry, 10);
    }

    public static <T> T retry(RunCallback<T> callback, ShouldRetryCallback shouldRetry,
        int retryCount)
        throws AggregateException
    {
        // Waits 500 * 2^attempt ms, capped at 30000: attempt 0 waits 500, attempt 3 waits 4000,
        // and attempt 6 would be 32000 but is cut to 30000.
        return retry(callback, shouldRetry, retryCount,
            (attemptCount) -> (int)Math.min(30000, 500 * (Math.pow(2, attemptCount))));
    }

    public static <T> T retry(RunCallback<T> callback, ShouldRetryCallback shouldRetry,
        int retryCount, BackoffPolicy backoffPolicy)
        throws AggregateException
    {
        List<Throwable> errors = new ArrayList<>();
        T retval;
        int attempt = 0;

        // A retryCount of zero or less never runs the callback and throws an aggregate with no
        // causes.
        while (attempt < retryCount)
        {
            try
            {
                retval = callback.call();
                return retval;
            }
            catch (Throwable ex)
            {
                errors.add(ex);
                // The current throwable is already recorded, so the aggregate holds it along with
                // all earlier failures.
                if (!shouldRetry.call(ex))
                {
                    AggregateException exception =
                            new AggregateException(errors.toArray(new Throwable[errors.size()]));
                    logger.error("Failed running callback and policy dictates to not retry. "
                                 + "Throwing aggregate with " + errors.size() +
                                 " exceptions from previous failures.");
                    for (Throwable t : errors)
                    {
                        logger.error("Aggregate exception includes:", t);
                    }
                    throw exception;
                }

                logger.warn("Failed running callback. Retrying.", ex);
                try
                {
                    // The wait also happens after the final failed attempt, before the loop ends.
                    // If the thread is interrupted, the flag is set again, so later sleeps throw
                    // at once and the remaining attempts run without delay.
                    Thread.sleep(backoffPolicy.call(attempt));
                }
                catch (InterruptedException interrupedException)
                {
                    // eat it
                    Thread.currentThread().interrupt();
                }
                attempt++;
            }
        }
        AggregateException exception =
                new AggregateException(errors.toArray(new Throwable[errors.size()]));
        logger.error("Failed running callback after " + retryCount + " tries. Throwing.");

        throw exception;
    }
}

/*
 * A value-returning task that callLogAndRethrow runs and logs around.
 */
package com.vallalor.loom.activityLogging;

import com.elverel.server.status.reporting.TableauRuntimeException;

public interface TableauCallable<V> {
    V call() throws TableauRuntimeException;
}

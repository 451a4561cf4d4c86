/*
 * Collects exceptions from several threads under the object's lock. getExceptions hands back a
 * copy, so a caller can iterate it while others still add.
 */
package com.vallalor.loom.augmenteddataprep.api.outputs;

import java.util.ArrayList;
import java.util.List;

/** The failures of an augmented-data-prep run. */
public class ADPErrorInfo {
    private final List<Exception> exceptions = new ArrayList<>();

    public synchronized void addException(Exception exception) {
        exceptions.add(exception);
    }

    public synchronized List<Exception> getExceptions() {
        return new ArrayList<>(exceptions);
    }
}

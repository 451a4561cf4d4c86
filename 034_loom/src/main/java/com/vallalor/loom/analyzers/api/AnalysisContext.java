package com.vallalor.loom.analyzers.api;

import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import javax.annotation.Nullable;

/**
 * What an analyzer creator gets besides its own settings: the field to analyze, the server
 * adaptor (for the semantics service) and the runner for background work. Each may be null.
 */
public class AnalysisContext {
    @Nullable private final FieldLookup fieldLookup;
    @Nullable private final VizportalAdaptor vizportalAdaptor;
    @Nullable private final AsyncRunner asyncRunner;

    public AnalysisContext(FieldLookup fieldLookup, VizportalAdaptor vizportalAdaptor, AsyncRunner asyncRunner) {
        this.fieldLookup = fieldLookup;
        this.vizportalAdaptor = vizportalAdaptor;
        this.asyncRunner = asyncRunner;
    }

    @Nullable
    public FieldLookup getFieldLookup() {
        return fieldLookup;
    }

    @Nullable
    public VizportalAdaptor getVizportalAdaptor() {
        return vizportalAdaptor;
    }

    @Nullable
    public AsyncRunner getAsyncRunner() {
        return asyncRunner;
    }
}

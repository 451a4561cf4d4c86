package com.vallalor.loom.analyzers.api;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.vallalor.loom.common.exceptions.LoomException;

import javax.annotation.Nonnull;

/**
 * An error met by an analyzer. It is carried in the analyzer's result (see
 * {@link AnalysisResult#getErrors()}) instead of failing the whole run.
 */
public class AnalyzerException extends LoomException {
    public static final String BUNDLE_NAME = "loomAnalyzersResourceBundle";

    public AnalyzerException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(serverStatusInfo, BUNDLE_NAME, cause);
    }
}

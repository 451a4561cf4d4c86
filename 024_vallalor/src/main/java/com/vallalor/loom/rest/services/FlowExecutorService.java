package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.execution.engine.AnalysisContext;
import com.vallalor.loom.execution.engine.FlowQueryContext;
import com.vallalor.loom.execution.engine.LoomCompileResults;
import com.vallalor.loom.execution.engine.RunningFlowState;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestSource;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class acts as a facade for loom operations on a flow
 */
public interface FlowExecutorService {
    /**
     * flowQueryContext and userLocale are required; analysisContext, correlationId and
     * flowEditSession may be null. The returned state is tracked by UUID, which cancelFlow and
     * checkStatus use to find the flow again.
     */
    RunningFlowState startFlow(
            @Nonnull FlowQueryContext flowQueryContext,
            @Nullable AnalysisContext analysisContext,
            @Nullable UUID correlationId,
            @Nonnull Locale userLocale,
            @Nullable FlowEditSession flowEditSession,
            FlowRequestSource flowRequestSource
    ) throws LoomException;

    /**
     * Cancels the flow if it exists. If it's completed, do nothing.
     */
    void cancelFlow(@Nonnull UUID flowId) throws LoomException;

    /**
     * If the status of the execute flow is completed, the request is done
     * and so it is removed from the cache.
     */
    @Nullable
    FlowState checkStatus(
            @Nonnull UUID flowId,
            long minTimeUntilNextCheck,
            boolean includeRestResultData,
            boolean includeUnsavedChanges,
            Locale userLocale,
            FlowEditSession flowEditSession
    ) throws LoomException;


    /**
     * Compiles a flow.
     */
    @Nullable
    LoomCompileResults compileFlow(
            @Nonnull FlowQueryContext flowQueryContext,
            @Nonnull AnalysisContext analysisContext,
            @Nullable FlowEditSession flowEditSession
    ) throws LoomException;
}

package com.vallalor.loom.execution.engine;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerAndResult;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.exceptions.LoomTransientException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.orchestration.api.FlowResultListener;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Engine entry points: start a flow, run analysis on a cache view, and compile a flow into
 * federated queries. The run methods take a fresh database connection.
 */
public interface LoomEngine {

  /**
   * Shared context with all seven constructor arguments null. Interface fields are implicitly
   * public static final, so every caller gets this same instance.
   */
  AnalysisContext EMPTY_ANALYSIS_CONTEXT = new AnalysisContext(null, null, null, null, null, null, null);

  /**
   * Listener whose every callback does nothing. Subclass it and override only the callbacks you
   * need.
   */
  class NoOpUpdateListener implements FlowResultListener {
    @Override
    public void flowWaitingToStart(Schema schema) {
    }

    @Override
    public void flowStarted() {
    }

    @Override
    public void endpointStarted(
        OutputEndpoint outputEndpoint, String nodeHash, Schema resultSchema) {
    }

    @Override
    public void endpointUpdated(@Nonnull OutputEndpoint outputEndpoint,
        @Nullable RowResult rows,
        @Nonnull Map<String, BinningResult> domains,
        @Nullable List<AnalyzerAndResult> analysisResults,
        @Nullable Long highWaterMark,
        boolean isCacheSampled,
        boolean isFinalUpdate) {
    }

    public void endpointUpdated(@Nonnull OutputEndpoint outputEndpoint,
        boolean isCacheSampled) {}

    public void endpointRunningQuery(@Nonnull OutputEndpoint outputEndpoint) {}

    @Override
    public void endpointFinished(OutputEndpoint outputEndpoint, AnalyzerEvaluationTimings analyzerEvaluationTimings) {
    }

    public void endpointFailed(OutputEndpoint outputEndpoint, LoomException loomException) {}

    public void endpointCancelled(OutputEndpoint outputEndpoint) {}

    @Override
    public void flowFinished(FlowOperationTimings timings) {

    }
  }

  /**
   * Creates analyzers for a specific Endpoint.
   * Can be used to create analyzers dependent on any aspect of the Loom flow.
   */
  interface AnalyzerCreator {

    /** Creates analyzers against the resultant schema of OutputEndpoint and query result.
     * If isResultant is false, we expect all the Analyzer creators to return null value.
     * @param endpoint the endpoint that requires the analyzers
     * @param isResultant if true, then the endpoint is the resultant endpoint. Otherwise it's a selected endpoint.
     * */
    @Nullable
    List<Analyzer> createAnalyzers(@Nonnull OutputEndpoint endpoint, @Nonnull Schema schema, boolean isResultant,
        VizportalAdaptor vizportalAdaptor, AsyncRunner asyncRunner);
  }

  /**
   * Exception thrown when Loom cannot accept any more requests because it
   * has no more use of capacity.
   */
  class LoomNoMoreCapacityException extends LoomTransientException {
    /**
     * The bundle name goes to the transient-exception base. If the resource bundle is renamed,
     * this string must be changed to match.
     */
    public LoomNoMoreCapacityException(@Nonnull ServerStatusInfo serverStatusInfo) {
      super(serverStatusInfo, "loomRestResourceBundle");
    }
  }

  /**
   * With a fresh connection to the database, start a flow.
   *
   * @param perflogPrefix identifier used as the prefix for perflogging
   * @param flowQueryContext the flow to start
   * @param analysisContext the context to use for geocoding, etc
   * @param resultHandler the callback for update on the flow
   * @param timings if not null, the timings to build out while running the flow
   * @param editSession if not null, the flow edit session for edit reads
   * @param bonusAnalyzerCreator represents a single bonus AnalyzerCreator that will be added to each endpoint.
   * */
  @Nonnull
  RunningFlowState startFlowOrAnalysis(UUID perflogPrefix, @Nonnull FlowQueryContext flowQueryContext,
      @Nullable AnalysisContext analysisContext,
      @Nullable FlowResultListener resultHandler,
      @Nullable FlowOperationTimings timings,
      @Nullable FlowEditSession editSession,
      @Nullable AnalyzerCreator bonusAnalyzerCreator) throws LoomException, ExecutionException, InterruptedException;

  /**
   * With a fresh connection to the database, runs analysis on a cache view.
   *
   * @param cacheQueryContext the cache view query context that's the analysis result from.
   * @param analysisContext the context to use for geocoding, etc
   * @param limit the max number of rows to return, null is no limit
   * @param editSession if not null, the flow edit session for edit reads
   */
  @Nonnull
  LoomRunEndpointResult runAnalysis(
      @Nonnull CacheQueryContext cacheQueryContext, @Nullable AnalysisContext analysisContext, @Nullable Integer limit,
      boolean analyzeOnly, @Nullable FlowEditSession editSession)
      throws LoomException, ExecutionException, InterruptedException;

  /**
   * Compile flow, both input and output, into a federated query
   *
   * @param flowQueryContext the flow context
   * @param analysisContext the analysis context
   * @param editSession if not null, the flow edit session for edit reads
   * @return a list of federated query
   * @throws LoomException
   */
  @Nonnull
  LoomCompileResults compileFlow(@Nonnull FlowQueryContext flowQueryContext,
      @Nonnull AnalysisContext analysisContext, @Nullable FlowEditSession editSession)
      throws LoomException;

  /**
   * Exposed for tests. Production code should not depend on it.
   */
  @Nonnull
  @VisibleForTesting
  ExpressionCompiler getFederationCompiler();
}

/*
 * Serves analyzer requests against cached flow results. It resolves the request's flow hash to a
 * cached entity and gathers the request's analyzer creator, filters and sorts into an analysis
 * context. It then checks whether that entity's cache is sampled and hands everything to
 * LoomEngine.runAnalysis. The Spring-injected app context supplies the flow edit session used for
 * both the cache lookup and the run.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.execution.engine.exceptions.NoCacheResourceException;
import com.vallalor.loom.execution.engine.model.AnalyzerRequest;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.backend.MustCacheOracle;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Layer to abstract calls to the cache server into a service.
 */
@Component
public class CacheService {

    private final PrepAppContext prepAppContext;
    private final CachingMaterializationManager materializationManager;
    private final LoomEngine loomEngine;

    @Autowired
    public CacheService(
          PrepAppContext prepAppContext,
          CachingMaterializationManager materializationManager,
          LoomEngine loomEngine) {
        this.prepAppContext = prepAppContext;
        this.materializationManager = materializationManager;
        this.loomEngine = loomEngine;
    }

    /**
     * Resolves the entity first, so an absent or unknown flow hash fails with
     * NoCacheResourceException before any context is built or the engine is called. The column
     * ordering policy is passed as null, along with the null columns to skip.
     */
    public LoomRunEndpointResult analyzerCacheRequest(
          AnalyzerRequest request,
          VizportalAdaptor vizportalAdaptor)
          throws LoomException, ExecutionException, InterruptedException {

        FlowEditSession flowEditSession = prepAppContext.getFlowEditSession();
        Entity entity = getCacheEntityOrThrow(request.getFlowHash());
        CacheQueryContext cacheQueryContext = new CacheQueryContext(
              entity, request.getHighWaterMark());

        AnalysisContext analysisContext =
              new AnalysisContext(
                    null,
                    request.getAnalyzerCreator(),
                    request.getFilter(),
                    request.getBrushFilter(),
                    request.getSortList(),
                    null, // Cache requests will never have columns to skip
                    vizportalAdaptor);

        // The sampled flag goes straight to runAnalysis, together with the row count taken from
        // the request.
        boolean isCacheSampled =
              MustCacheOracle.isEntityCacheSampled(
                    cacheQueryContext.getEntity(),
                    materializationManager,
                    flowEditSession);

        return loomEngine.runAnalysis(
              cacheQueryContext,
              analysisContext,
              request.getRowCount(),
              isCacheSampled,
              flowEditSession);
    }

    // Helper functions

    private Entity getCacheEntityOrThrow(String flowHash)
          throws NoCacheResourceException {

        // flowHash may be absent for some requests
        if (flowHash != null) {
            // Looks up the entity cache by flow hash using the current flow edit session. A null
            // model means nothing is cached for that hash.
            LogicalModel logicalModel = materializationManager
                  .getEntityCache()
                  .get(flowHash, prepAppContext.getFlowEditSession());
            if (logicalModel != null) {
                return logicalModel.getEntity();
            }
        }
        // Reached both when the flow hash is null and when the cache holds no model for it. The
        // hash, possibly null, travels with the exception, and the status is a client-side
        // not-found.
        throw new NoCacheResourceException(
              new ServerStatusInfo(
                    new TableauErrorCode(-1004977528),
                    TableauErrorSource.Client,
                    TableauStatusCode.NOT_FOUND),
              flowHash);
    }
}

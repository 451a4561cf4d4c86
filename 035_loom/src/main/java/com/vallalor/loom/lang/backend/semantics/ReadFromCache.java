package com.vallalor.loom.lang.backend.semantics;

import com.google.common.base.Preconditions;
import com.vallalor.loom.cache.CacheEntryImmutable;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.runtime.MaterializationHelpers;

/**
 * Modify the entities in logical model to incorporate reading a cache in an ephemeral
 * manner.
 */

public class ReadFromCache extends ChainingSemantic {
    private final CacheOperation cacheOperation;
    private final Materializer materializer;

    public ReadFromCache(CacheOperation cacheOperation, SemanticsTransform next) {
        super(next);
        this.cacheOperation = cacheOperation;
        materializer = new Materializer(cacheOperation);
    }

    @Override
    public LogicalModel applySemantics(String namespace, LogicalModel logicalModel,
                                       PrecompiledNode precompiledNode, FlowEditSession editSession) {

        Entity entity = logicalModel.getEntity();

        if (MaterializationHelpers.isNonMaterializableInputEntity(entity, precompiledNode.getOriginalNode())) {
            // Non-materializable input entities are passed through unchanged.
            return next.applySemantics(namespace, logicalModel, precompiledNode, editSession);
        }

        Preconditions.checkNotNull(cacheOperation);
        // Looked up by node hash, unlike input extracts, which are keyed by the physical entity
        // hash.
        String hash = precompiledNode.getHash();
        CacheRequest request = new CacheRequest(hash, cacheOperation.getDbName());
        CacheEntryImmutable result = this.cacheOperation.getCachedResult(request);
        if (result == null) {  //It's not materialized
            return next.applySemantics(namespace, logicalModel, precompiledNode, editSession);
        } else { // It's materialized, but only reuse the cache if it was *not* a failed entry
            // A failed entry is reused like a successful one when the node does not allow retry.
            if (result.isFailed() && precompiledNode.getNodeCompiler().allowRetryFailedExecution(precompiledNode.getOriginalNode())) {
                // don't reuse a failed cache entry, and just pass through the original logical model
                // if the node we're trying to materialize allows failed cache entry retries.
                return next.applySemantics(namespace, logicalModel, precompiledNode, editSession);
            }
        }
        // On a cache hit next is never called, so the remaining semantics in the chain are not
        // applied to the reused entity.
        logicalModel = materializer.reuseMaterializedCache(logicalModel, hash);
        return logicalModel;
    }
}

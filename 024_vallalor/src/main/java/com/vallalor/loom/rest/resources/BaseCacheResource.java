/*
 * Holds the three collaborators that cache-related resources share: the materialization manager,
 * an evaluator and the engine. The package-private constructor sets all three once, so only
 * subclasses in this package can call it.
 */
package com.vallalor.loom.rest.resources;

import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.runtime.Evaluator;

import javax.annotation.Nonnull;

/**
 * Base implementation for cache type resources.
 */
public class BaseCacheResource {

    @Nonnull
    protected final CachingMaterializationManager materializationManager;

    @Nonnull
    LoomEngine loomEngine;

    @Nonnull
    protected Evaluator evaluator;

    BaseCacheResource(
            @Nonnull CachingMaterializationManager materializationManager,
            @Nonnull Evaluator evaluator,
            @Nonnull LoomEngine loomEngine) {
        this.materializationManager = materializationManager;
        this.evaluator = evaluator;
        this.loomEngine = loomEngine;
    }
}

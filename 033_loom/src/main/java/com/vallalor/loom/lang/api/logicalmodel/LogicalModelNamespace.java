/*
 * Maps namespace names to logical models; the single-model constructor stores its model under the
 * key "Default", which getDefault reads back.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

public class LogicalModelNamespace {
    public final Map<String, LogicalModel> logicalModels;

    public LogicalModelNamespace(Map<String, LogicalModel> logicalModels) {
        this.logicalModels = logicalModels;
    }

    public LogicalModelNamespace(LogicalModel logicalModels) {
        this.logicalModels = ImmutableMap.of("Default", logicalModels);
    }

    public LogicalModel getDefault() {
        return logicalModels.get("Default");
    }

    /**
     * Returns null when no model is stored under the name.
     */
    public LogicalModel get(@Nonnull String namespace) {
        return logicalModels.get(namespace);
    }

    public int size() { return logicalModels.size(); }
}

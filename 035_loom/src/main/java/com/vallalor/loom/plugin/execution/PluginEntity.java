/*
 * An ExternalEntity whose rows are produced by a PluginExecutor run over its input entity. The
 * Jackson constructor leaves the executor null and the field is excluded from JSON, so an entity
 * read from JSON has no executor unless it is rebuilt through the other constructor or a
 * PluginEntityBuilder with setPluginExecutor.
 */
package com.vallalor.loom.plugin.execution;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.plugin.PluginExecutor;

public class PluginEntity extends ExternalEntity {
    @JsonIgnore
    private PluginExecutor pluginExecutor;

    public PluginEntity(
        @JsonProperty("name") String name,
        @JsonProperty("inputEntity") Entity inputEntity,
        @JsonProperty("outputSchema") ImmutableMap<String, LogicalField> outputSchema,
        @JsonProperty("rowLimit") Long rowLimit,
        @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds
    ) {
        super(name, inputEntity, outputSchema, rowLimit, associatedNodeIds);
    }

    public PluginEntity(
        String name,
        Entity inputEntity,
        ImmutableMap<String, LogicalField> outputSchema,
        PluginExecutor pluginExecutor,
        Long rowLimit,
        ImmutableList<String> associatedNodeIds
    ) {
        super(name, inputEntity, outputSchema, rowLimit, associatedNodeIds);
        this.pluginExecutor = pluginExecutor;
    }

    public PluginExecutor getPluginExecutor() {
        return pluginExecutor;
    }

    @Override
    public PluginEntityBuilder toBuilder() {
        return (PluginEntityBuilder) new PluginEntityBuilder(getInputEntity())
            .setPluginExecutor(pluginExecutor)
            .setOutputSchema(getFields())
            .setRowLimit(getRowLimit())
            .setAssociatedNodeIds(getAssociatedNodeIds());
    }
}

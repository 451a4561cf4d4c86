/*
 * Assembles PluginEntity instances from an input entity, an output schema and an executor, taking
 * the row limit and node ids kept by ExternalEntityBuilder.
 */
package com.vallalor.loom.plugin.execution;

import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.plugin.PluginExecutor;

import java.util.Map;

public class PluginEntityBuilder extends ExternalEntityBuilder<PluginEntityBuilder> {
    private Map<String, LogicalField> outputSchema;
    private PluginExecutor pluginExecutor;

    @Override
    public PluginEntity build() {
        return new PluginEntity(
            getInputEntity().getName(),
            getInputEntity(),
            immutable(outputSchema),
            pluginExecutor,
            rowLimit,
            immutable(associatedNodeIds)
        );
    }

    public PluginEntityBuilder(Entity inputEntity) {
        super(inputEntity);
    }

    public PluginEntityBuilder setPluginExecutor(PluginExecutor pluginExecutor) {
        this.pluginExecutor = pluginExecutor;
        return this;
    }

    public PluginEntityBuilder setOutputSchema(Map<String, LogicalField> outputSchema) {
        this.outputSchema = outputSchema;
        return this;
    }

    /**
     * Reports the plugin's output schema as the builder's fields instead of the input entity's; it
     * is null until setOutputSchema is called.
     */
    @Override
    public Map<String, LogicalField> getFields() {
        return outputSchema;
    }
}

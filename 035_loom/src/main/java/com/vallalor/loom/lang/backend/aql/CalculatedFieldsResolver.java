package com.vallalor.loom.lang.backend.aql;

import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.collections.IdentityHashSet;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.expressions.aggregations.FixedHelpers;
import com.vallalor.loom.lang.expressions.analytics.AnalyticsHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for getting calculated field dependencies for an entity.
 */
public class CalculatedFieldsResolver
{
    private static Set<LogicalField> getTopLevelFields(CalculatedEntity entity)
    {
        // We can only treat entity's fields as "top level" if its entity has been transformed, otherwise all of its
        // fields are on the same level.
        var parentFields = entity.getUnderlyingEntity().getFields();
        // When the fields match the underlying entity's, no roots are returned and the resulting
        // graph is empty.
        if (parentFields.equals(entity.getFields()))
        {
            return Collections.emptySet();
        }

        // Identity set, so distinct field objects with equal values stay separate entries.
        return new IdentityHashSet<>(entity.getFields().values());
    }

    /**
     * Returns the direct dependencies of a calculated field that are not in ctx. Any other field
     * type has none.
     */
    private static Set<LogicalField> getUnavailableDependencies(LogicalField field, IdentityHashSet<LogicalField> ctx)
    {
        if (field instanceof CalculatedField calculatedField)
        {
            Set<String> fieldDependencies = calculatedField.getCompiledExpression().getFieldDependencies();
            Set<LogicalField> result = new IdentityHashSet<>();

            for (String dependency : fieldDependencies)
            {
                var logicalField = calculatedField.getLookupFields().get(dependency);
                if (logicalField != null && !ctx.contains(logicalField))
                {
                    result.add(logicalField);
                }
            }
            return result;
        }

        return ImmutableSet.of();
    }

    private static void addFieldToGraph(Graph<LogicalField> graph,
                                        LogicalField field,
                                        IdentityHashSet<LogicalField> context)
    {
        // Each field is expanded once, so shared dependencies are not walked twice.
        if (graph.contains(field))
        {
            return;
        }

        graph.add(field);

        // Fields already in the context become leaves; their own dependencies are not added.
        if (context.contains(field))
        {
            return;
        }

        for (LogicalField dependency : getUnavailableDependencies(field, context))
        {
            // The dependency is added before connecting, because connect throws for a node not yet
            // in the graph.
            addFieldToGraph(graph, dependency, context);
            graph.connect(field, dependency);
        }
    }

    // Fixed fields can't be inlined as LOD must be resolved first in a separate CTE.
    private static boolean hasFixedThatDependOn(LogicalField field, Graph<LogicalField> graph)
    {
        // True when none of the field's dependants is a FIXED field. A field with no dependants
        // also gives true.
        return graph.getDependants(field).stream().noneMatch(FixedHelpers::isFixedField);
    }

    /**
     * Removes fields that can be inlined from the given dependency tree.
     */
    private static void removeInlineable(Graph<LogicalField> graph, Set<LogicalField> rootFields)
    {
        // Candidates are collected first, then extracted. getNodes is a live view, and extract
        // would change it during iteration.
        Set<LogicalField> inlineableFields = new IdentityHashSet<>();
        for (LogicalField field : graph.getNodes())
        {
            if (!rootFields.contains(field) &&
                !FixedHelpers.isFixedField(field) &&
                !AnalyticsHelpers.isAnalyticsField(field) && // Analytics fields are not safe to merge yet.
                hasFixedThatDependOn(field, graph))
            {
                inlineableFields.add(field);
            }
        }

        for (LogicalField field : inlineableFields)
        {
            // Extract links each dependant directly to this field's dependencies, so the order
            // between the remaining fields is kept.
            graph.extract(field);
        }
    }

    // Resolve the dependnecy that is cause when a calculation is masking a field. e.g. Calc 2 depends on a different field with the same name as calc1
    // calc 1 => Sum([Measure Values])
    // calc 2 => Sum([Calculation_757209891058987008])
    private static void resolveFieldMaskingDependency(Graph<LogicalField> graph, Set<LogicalField> rootFields)
    {
        // No-op when the flag is off or either input is null.
        if (!FeatureFlags.isFeatureFlagEnabled("prepResolveFieldMaskingDependency") || graph == null || rootFields == null)
        {
            return;
        }

        // Maps a referenced name to the calculated fields that reference a non-root field by that
        // name.
        Map<String, Set<CalculatedField>> overwrittenFields = new HashMap<>();
        for (LogicalField field : graph.getNodes())
        {
            if (field instanceof CalculatedField calculatedField)
            {
                for (String dependencyFieldName : calculatedField.getCompiledExpression().getFieldDependencies())
                {
                    // calculation is referring itself. i.e. Sum([Calculation_757209891058987008])
                    if (dependencyFieldName != null && !calculatedField.getName().equals(dependencyFieldName))
                    {
                        var dependencyField = calculatedField.getLookupFields().get(dependencyFieldName);
                        // Lookup fields can be null when dependency is not known or columns don't exist
                        if (dependencyField != null && !rootFields.contains(dependencyField))
                        {
                            overwrittenFields
                                    .computeIfAbsent(dependencyFieldName, k -> new IdentityHashSet<>())
                                    .add(calculatedField);
                        }
                    }
                }
            }
        }

        for (LogicalField rootField : rootFields)
        {
            if (rootField == null || rootField.getName() == null)
            {
                continue;
            }

            Set<CalculatedField> fields = overwrittenFields.get(rootField.getName());
            if (fields != null)
            {
                // The root field with that name cannot become independent until each such field
                // is. Both are graph nodes here, so the links cannot throw.
                fields.forEach(overwriter -> graph.waitForIndependence(rootField, overwriter));
            }
        }
    }

    /**
     * Returns the dependency map of calculated fields for a calculated entity.
     */
    public static Graph<LogicalField> getEntityDependencyGraph(CalculatedEntity entity,
                                                               IdentityHashSet<LogicalField> seenFields)
    {
        Graph<LogicalField> graph = new Graph<>();

        Set<LogicalField> rootFields = getTopLevelFields(entity);

        // Re-populate the dependency graph with relevant fields
        for (LogicalField field : rootFields)
        {
            // Fields in seenFields are added but not expanded.
            addFieldToGraph(graph, field, seenFields);
        }

        // Now that dependency graph is constructed, we can remove inlined fields
        removeInlineable(graph, rootFields);

        // Runs after inlining, so wait links only join fields that remain in the graph.
        resolveFieldMaskingDependency(graph, rootFields);

        return graph;
    }
}

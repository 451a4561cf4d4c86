/*
 * Builds one column analyzer for each schema field that should be binned. The BinSelectorFilter
 * predicate narrows the schema's columns, and high-water-mark fields are skipped. Before-remap
 * fields are kept only when binConfigs has an entry for their name. Each remaining field gets its
 * per-name strategy or the default, and BinStrategyBuilder turns that strategy into an Analyzer
 * through the registry.
 */
package com.vallalor.loom.execution.engine.domainAnalyzers;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.execution.engine.binStrategy.BinAllColumns;
import com.vallalor.loom.execution.engine.binStrategy.BinSelector;
import com.vallalor.loom.execution.engine.domainBuilder.BinStrategyBuilder;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DomainAnalyzerCreator {
    public static List<Analyzer> create(Schema schema) {
        // With an empty config map, a null default and BinAllColumns, every field that is neither
        // high-water-mark nor before-remap gets a null strategy. BinStrategyBuilder then replaces
        // that null with its UnknownDomainBinStrategy.
        return createAnalyzers(ImmutableMap.of(), null, BinAllColumns.INSTANCE, schema, null);
    }

    /**
     * Creates analyzers to do column binning based on the binConfigs passed in.
     */
    public static List<Analyzer> createAnalyzers(Map<String, BinStrategy> binConfigs, BinStrategy defaultBinStrategy,
            BinSelector binSelector, Schema schema, VizportalAdaptor vizportalAdaptor) {
        ImmutableList.Builder<Analyzer> results = new ImmutableList.Builder<>();

        Predicate<OutputField> filter = BinSelectorFilter.createSelectorFilter(binSelector, binConfigs, schema.columnSchema);
        Collection<OutputField> fieldsToProcess = Collections2.filter(schema.columnSchema, filter);
        for (OutputField outputField : fieldsToProcess) {
            if (outputField.fieldClassification == FieldClassification.highwatermark) {
                continue;
            }
            // A null binConfigs is tolerated here. The selector filter above never reads the map,
            // and with null every before-remap field is skipped.
            BinStrategy binConfig = binConfigs != null ? binConfigs.get(outputField.name) : null;
            if ((outputField.fieldClassification == FieldClassification.beforeRemapField) && (binConfig == null)) {
                continue;
            }

            BinStrategy binStrategy = getBinStrategyForField(outputField, binConfigs, defaultBinStrategy);

            FieldLookup fieldLookup = new FieldLookup(schema, outputField.name);
            Analyzer columnCalculator = BinStrategyBuilder.createColumnAnalyzer(binStrategy, fieldLookup, vizportalAdaptor);
            results.add(columnCalculator);
        }

        return results.build();
    }

    /**
     * Returns the strategy configured for the field's name, or else the default, which may itself
     * be null.
     */
    private static BinStrategy getBinStrategyForField(OutputField field, Map<String, BinStrategy> binConfigs,
            BinStrategy defaultBinStrategy) {
        BinStrategy binConfig = binConfigs != null ? binConfigs.get(field.name) : null;
        return binConfig == null ? defaultBinStrategy : binConfig;
    }

}

package com.vallalor.loom.execution.engine.domainAnalyzers;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.execution.engine.binStrategy.BinNoColumns;
import com.vallalor.loom.execution.engine.binStrategy.BinSelector;
import com.vallalor.loom.execution.engine.binStrategy.BinSpecifiedColumnNames;
import com.vallalor.loom.execution.engine.binStrategy.BinSpecifiedIndex;
import com.vallalor.loom.lang.api.OutputField;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Utility class to create a filter for OutputFields based on 
 * BinSelector criteria.
 */
public class BinSelectorFilter {
    
    /**
     * Builds the predicate that picks which fields get binned. binConfigs is not read. BinNoColumns
     * accepts no field, and any other selector than the two BinSpecified types accepts every field.
     */
    @Nonnull
    public static Predicate<OutputField> createSelectorFilter(@Nonnull BinSelector selector, @Nonnull Map<String, BinStrategy> binConfigs, @Nonnull List<OutputField> columnSchema) {
        // Currently, BinAllColumns and BinNoColumns only require you to identify the selector. They do not require any other
        // identifying information. The BinSpecified classes <b>always</b> require more information (index, field name). If
        // we expect the BinAllColumns and BinNoColumns classes to grow extra parameters at a later time, we may consider 
        // creating a class to identify them. That class can be given to this method and used to build a new selector appropriately.
        Predicate<OutputField> selectorFilter = null;
        if (selector instanceof BinSpecifiedIndex) {
            BinSpecifiedIndex selection = (BinSpecifiedIndex)selector;
            final List<Integer> selectedIndexes = selection.getIndexes();
            // A field's index is its first equals match in columnSchema, so equal fields share one
            // index; a field absent from it gets -1 and matches nothing. The list is read each
            // time the predicate runs.
            selectorFilter = field -> selectedIndexes.contains(columnSchema.indexOf(field));
        } else if (selector instanceof BinSpecifiedColumnNames) {
            BinSpecifiedColumnNames selection = (BinSpecifiedColumnNames)selector;
            final List<String> selectedNames = selection.getColumnNames();
            selectorFilter = field -> selectedNames.contains(field.name);
        } else {
            // either a BinNoColumns, which bins nothing, or BinAllColumns
            selectorFilter = field -> !(selector instanceof BinNoColumns);
        }
        return selectorFilter;
    }
    
    @Nonnull
    public static List<OutputField> filterOutputFields(@Nonnull List<OutputField> fieldsToFilter, @Nonnull BinSelector selector, @Nonnull Map<String, BinStrategy> binConfigs) {
        // Indexes are taken from fieldsToFilter itself, so an index selector picks positions in
        // this list.
        Predicate<OutputField> filter = createSelectorFilter(selector, binConfigs, fieldsToFilter);
        // Collections2.filter gives a lazy view; the copy fixes the result at call time.
        return ImmutableList.copyOf(Collections2.filter(fieldsToFilter, filter));
    }

}

/*
 * Counts the rows of each value, null included, across batches in a hash map, optionally seeded
 * with values at zero rows. getResult orders the domain from most to least frequent and takes
 * boundary values at positions BinnerHelpers picks. A frequency-sorted bin iterator then walks the
 * domain into bins. analyze and getResult are synchronized, so counts cannot change while a result
 * is built.
 */
package com.vallalor.loom.analyzers.queryBinners;

import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.baseBinners.BinnerHelpers;
import com.vallalor.loom.analyzers.format.UnknownDomainBinStrategy;
import com.vallalor.loom.analyzers.providerHelpers.DomainCountProviderContainer;
import com.vallalor.loom.analyzers.providerHelpers.ObjectDomainCountProvider;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;
import com.vallalor.loom.lang.api.model.providers.ObjectColumnProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bins one column of a result whose domain is not known beforehand: it counts the rows of each
 * value batch by batch, then orders the values from the most frequent down and cuts them into at
 * most the strategy's number of bins, each listing its values (up to the strategy's limit).
 */
public class QueryBinner implements Analyzer {
    static final Comparator<Object> VALUE_ORDER = QueryBinner::compareValues;

    private final FieldLookup fieldLookup;
    private final UnknownDomainBinStrategy strategy;
    private final Map<Object, Long> counts = new HashMap<>();
    private long version = 0;

    public QueryBinner(FieldLookup fieldLookup, UnknownDomainBinStrategy strategy) {
        this(fieldLookup, strategy, List.of());
    }

    /** A binner whose domain holds the given values from the start, with no rows until rows hold them. */
    public QueryBinner(FieldLookup fieldLookup, UnknownDomainBinStrategy strategy, List<?> prepopulatedValues) {
        this.fieldLookup = fieldLookup;
        this.strategy = strategy;
        // Zero-count entries keep these values in the domain and in the distinct count; a row
        // holding one of them adds to its zero.
        prepopulatedValues.forEach(value -> counts.put(value, 0L));
    }

    @Override
    public String getName() {
        return fieldLookup.getFieldName();
    }

    @Override
    public boolean isBinningAnalyzer() {
        return true;
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) throws AnalyzerException {
        AbstractColumnProvider column = fieldLookup.findColumn(batch);
        // A batch without the column changes neither counts nor version.
        if (column == null) {
            return;
        }
        for (int row = 0; row < column.getSize(); row++) {
            counts.merge(ColumnProviderHelpers.getValueFromRowIndex(column, row), 1L, Long::sum);
        }
        version++;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compareValues(Object a, Object b) {
        // Nulls sort last: a null a returns 1 and a null b returns -1.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        // Mixed or non-Comparable types compare as strings, so Integer 10 comes before Long 9
        // because "10" < "9".
        return a.toString().compareTo(b.toString());
    }

    @Override
    public synchronized AnalysisResult getResult() {
        ObjectDomainCountProvider<Object, ObjectColumnProvider<Object>> domain =
                ObjectDomainCountProvider.sortedByFrequency(counts, VALUE_ORDER);
        List<Object> orderedValues = new ArrayList<>();
        long totalCount = 0;
        // A second provider over the same counts, because walking advances it; the first one must
        // reach the iterator still at its start.
        ObjectDomainCountProvider<Object, ObjectColumnProvider<Object>> walk =
                ObjectDomainCountProvider.sortedByFrequency(counts, VALUE_ORDER);
        // Frequency order with ties broken by VALUE_ORDER, and null always last whatever its
        // count; totalCount includes null rows and zero-count values.
        for (; !walk.pastEnd(); walk.next()) {
            orderedValues.add(walk.peekDomain());
            totalCount += walk.peekCount();
        }
        List<Bin> bins = new ArrayList<>();
        if (!orderedValues.isEmpty()) {
            List<Object> boundaries = new ArrayList<>();
            // Boundaries are values taken from that frequency order, so each bin covers a run of
            // consecutive entries in it rather than a value range.
            for (int position : BinnerHelpers.boundaryPositions(orderedValues.size(), strategy.getMaxBins())) {
                boundaries.add(orderedValues.get(position));
            }
            // Both ends are inclusive and there is no start value for children; under the base
            // iterator's rules each bin lists at most maxChildrenPerBin values.
            ObjectFrequencySortedPredefinedBinIterator<Object, ObjectColumnProvider<Object>> iterator =
                    new ObjectFrequencySortedPredefinedBinIterator<>(boundaries, true, true,
                            new DomainCountProviderContainer<>(domain), VALUE_ORDER, true,
                            strategy.getMaxChildrenPerBin(), null, null);
            while (iterator.hasNext()) {
                bins.add(iterator.next());
            }
            // The distinct count includes null and prepopulated values with no rows; iterator
            // errors are returned, not thrown.
            return new BinningResult(version, bins, totalCount, orderedValues.size(), new ArrayList<>(iterator.getErrors().values()));
        }
        // With no rows and no prepopulated values the result has no bins, zero totals and no error
        // list.
        return new BinningResult(version, bins, 0, 0, null);
    }
}

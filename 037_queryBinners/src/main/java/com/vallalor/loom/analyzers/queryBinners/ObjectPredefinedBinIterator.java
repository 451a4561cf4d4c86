package com.vallalor.loom.analyzers.queryBinners;

import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinStat;
import com.vallalor.loom.analyzers.providerHelpers.DomainCountProviderContainer;
import com.vallalor.loom.analyzers.providerHelpers.ObjectDomainCountProvider;
import com.vallalor.loom.lang.api.model.providers.ObjectColumnProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Iterates over the bins that predefined boundaries cut an ordered domain into. With boundaries
 * b0..bn the bins are [b0, b1), [b1, b2), ..., [bn-1, bn]: the first bin's start is included when
 * startInclusive, the last bin's end when endInclusive. Values before b0 are consumed first and
 * belong to no bin. currIndex counts the bins consumed, starting at -1 before that first step.
 *
 * @param <T> the value type
 * @param <P> the column provider the domain was counted from
 */
public abstract class ObjectPredefinedBinIterator<T, P extends ObjectColumnProvider<T>> implements Iterator<Bin> {
    protected final List<T> binIntervals;
    protected final boolean startInclusive;
    protected final boolean endInclusive;
    protected final DomainCountProviderContainer<ObjectDomainCountProvider<T, P>> orderedDomainCounts;
    protected final Comparator<T> comparator;
    protected final boolean ascending;
    @Nullable protected final Long childrenToReturn;
    @Nullable protected final T childStartVal;
    @Nullable protected final Boolean returnAllChildrenInBin;
    /** Failures met while iterating (such as labelling), keyed by message. */
    protected final Map<String, AnalyzerException> errors = new HashMap<>();
    protected int currIndex = -1;

    @SuppressWarnings("unchecked")
    protected ObjectPredefinedBinIterator(List binIntervals,
                                          boolean startInclusive,
                                          boolean endInclusive,
                                          DomainCountProviderContainer<ObjectDomainCountProvider<T, P>> orderedDomainCounts,
                                          Comparator<T> comparator,
                                          boolean ascending,
                                          @Nullable Long childrenToReturn,
                                          @Nullable T childStartVal,
                                          @Nullable Boolean returnAllChildrenInBin) {
        this.binIntervals = (List<T>) binIntervals;
        this.startInclusive = startInclusive;
        this.endInclusive = endInclusive;
        this.orderedDomainCounts = orderedDomainCounts;
        this.comparator = comparator;
        this.ascending = ascending;
        this.childrenToReturn = childrenToReturn;
        this.childStartVal = childStartVal;
        this.returnAllChildrenInBin = returnAllChildrenInBin;
    }

    protected abstract boolean keepChildValue(@Nonnull T val);

    protected abstract void eatBeforeFirstBin();

    protected abstract Bin eatFirstBin();

    protected abstract Bin eatNormalBin();

    protected abstract Bin eatLastBin();

    @Override
    public Bin next() {
        if (currIndex < 0) {
            eatBeforeFirstBin();
        }
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        boolean first = currIndex == 0;
        if (currIndex == binIntervals.size() - 2) {
            Bin bin = eatLastBin();
            if (first) {
                bin.setStartInclusive(startInclusive);
            }
            return bin;
        }
        return first ? eatFirstBin() : eatNormalBin();
    }

    public Map<String, AnalyzerException> getErrors() {
        return errors;
    }

    /** Bins list their single values unless no children are asked for. */
    protected boolean createChildList() {
        return Boolean.TRUE.equals(returnAllChildrenInBin) || (childrenToReturn != null && childrenToReturn > 0);
    }

    /** Adds a value as a child bin while the bin has room and the value is not before childStartVal. */
    protected void maybeAddChild(T value, long count, Boolean semanticRoleLabel, List<Bin> children) {
        if (children == null) {
            return;
        }
        boolean room = Boolean.TRUE.equals(returnAllChildrenInBin) || childrenToReturn == null || children.size() < childrenToReturn;
        if (room && (value == null || keepChildValue(value))) {
            children.add(Bin.ofValue(value, count, semanticRoleLabel));
        }
    }

    /** The bin just consumed: from the boundary before currIndex to the one at currIndex. */
    protected Bin buildCurrentBin(long totalCount, long totalDistinctValues, List<Bin> children,
                                  BinStat stat, Boolean semanticRoleLabel) {
        Object start = currIndex > 0 ? binIntervals.get(currIndex - 1) : null;
        Object end = currIndex < binIntervals.size() ? binIntervals.get(currIndex) : null;
        return new Bin(start, end, totalCount, totalDistinctValues,
                children != null ? new ArrayList<>(children) : null, stat, semanticRoleLabel);
    }
}

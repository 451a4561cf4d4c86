/*
 * Walks an ordered long domain once from its start and turns it into bins between consecutive
 * boundaries. next first consumes the values before the first boundary, then picks the tester and
 * closing boundary from currIndex. Reading the domain is left to the subclass's eatBin, and the
 * helpers below filter child values and build bins.
 */
package com.vallalor.loom.analyzers.queryBinners.longs;

import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinStat;
import com.vallalor.loom.analyzers.baseBinners.BinnerHelpers;
import com.vallalor.loom.analyzers.providerHelpers.DomainCountProviderContainer;
import com.vallalor.loom.analyzers.providerHelpers.LongDomainCountProviderBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Iterates over the bins that predefined boundaries cut an ordered long domain into; see
 * ObjectPredefinedBinIterator for the bin layout. Boundaries may be given as any numbers and are
 * rounded to longs.
 *
 * @param <T> the domain provider
 */
public abstract class LongPredefinedBinIterator<T extends LongDomainCountProviderBase> implements Iterator<Bin> {
    /** Stands for "no childStartVal". */
    protected static final long NO_CHILD_START = Long.MIN_VALUE;

    protected final List<? extends Number> binIntervals;
    protected final boolean startInclusive;
    protected final boolean endInclusive;
    protected final DomainCountProviderContainer<T> orderedDomainCounts;
    protected final boolean ascending;
    @Nullable protected final Long childrenToReturn;
    protected final long childStartVal;
    @Nullable protected final Boolean returnAllChildrenInBin;
    protected final Map<String, AnalyzerException> errors = new HashMap<>();
    /**
     * -1 before anything is consumed; after that, next reads it as the index of the boundary the
     * coming bin starts at.
     */
    protected int currIndex = -1;

    @SuppressWarnings("unchecked")
    protected LongPredefinedBinIterator(List binIntervals,
                                        boolean startInclusive,
                                        boolean endInclusive,
                                        DomainCountProviderContainer<T> orderedDomainCounts,
                                        boolean ascending,
                                        @Nullable Long childrenToReturn,
                                        @Nullable Long childStartVal,
                                        @Nullable Boolean returnAllChildrenInBin) {
        this.binIntervals = (List<? extends Number>) binIntervals;
        this.startInclusive = startInclusive;
        this.endInclusive = endInclusive;
        this.orderedDomainCounts = orderedDomainCounts;
        this.ascending = ascending;
        this.childrenToReturn = childrenToReturn;
        this.childStartVal = childStartVal != null ? childStartVal : NO_CHILD_START;
        this.returnAllChildrenInBin = returnAllChildrenInBin;
    }

    protected abstract boolean keepChildValue(@Nonnull long val);

    /**
     * Testers take a domain value and the boundary closing the range: this one covers the part
     * before the first boundary, the next two the last bin and any other bin.
     */
    protected abstract boolean isBeforeFirst(long val, long binVal);

    protected abstract boolean isInLastBin(long val, long binVal);

    protected abstract boolean isInCurrentBin(long val, long binVal);

    /**
     * Called with ignoreChildren true only for the part before the first boundary, whose values
     * belong to no bin.
     */
    protected abstract Bin eatBin(BinTester isInBin, boolean ignoreChildren, long endOfBin);

    /**
     * Boundaries may be any Number; each passes through double and
     * BinnerHelpers.convertDoubleToLong, so Integer, Long and Double boundaries all become longs
     * the same way.
     */
    protected long getBinIntervalBoundary(int index) {
        return BinnerHelpers.convertDoubleToLong(binIntervals.get(index).doubleValue());
    }

    @Override
    public Bin next() {
        if (currIndex < 0) {
            // Runs once, on the first call; its bin is dropped because values before the first
            // boundary belong to no bin.
            eatBin(this::isBeforeFirst, true, getBinIntervalBoundary(0));
        }
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        boolean first = currIndex == 0;
        Bin bin;
        // With boundaries [0, 10, 20], the bin at currIndex 0 ends at 10 with isInCurrentBin. At
        // currIndex 1 (size - 2) the last bin ends at 20 with isInLastBin and takes endInclusive.
        if (currIndex == binIntervals.size() - 2) {
            bin = eatBin(this::isInLastBin, false, getBinIntervalBoundary(binIntervals.size() - 1));
            bin.setEndInclusive(endInclusive);
        } else {
            bin = eatBin(this::isInCurrentBin, false, getBinIntervalBoundary(currIndex + 1));
        }
        // With only two boundaries the single bin is both first and last, so it gets both
        // inclusivity flags.
        if (first) {
            bin.setStartInclusive(startInclusive);
        }
        return bin;
    }

    public Map<String, AnalyzerException> getErrors() {
        return errors;
    }

    protected boolean createChildList() {
        return Boolean.TRUE.equals(returnAllChildrenInBin) || (childrenToReturn != null && childrenToReturn > 0);
    }

    protected void maybeAddChild(long value, long count, Boolean semanticRoleLabel, List<Bin> children) {
        if (children == null) {
            return;
        }
        // Room when all children are asked for, no limit is set, or the list is below the limit;
        // with childrenToReturn 2, a third value is dropped.
        boolean room = Boolean.TRUE.equals(returnAllChildrenInBin) || childrenToReturn == null || children.size() < childrenToReturn;
        if (room && keepChildValue(value)) {
            children.add(Bin.ofValue(value, count, semanticRoleLabel));
        }
    }

    protected Bin buildCurrentBin(long totalCount, long totalDistinctValues, List<Bin> children,
                                  BinStat stat, Boolean semanticRoleLabel) {
        // The bin ends at the boundary at currIndex and starts at the one before. With [0, 10,
        // 20], currIndex 1 gives 0 to 10, currIndex 0 gives no start and end 0, and currIndex 3
        // gives start 20 and no end.
        Long start = currIndex > 0 ? getBinIntervalBoundary(currIndex - 1) : null;
        Long end = currIndex < binIntervals.size() ? getBinIntervalBoundary(currIndex) : null;
        return new Bin(start, end, totalCount, totalDistinctValues,
                children != null ? new ArrayList<>(children) : null, stat, semanticRoleLabel);
    }
}

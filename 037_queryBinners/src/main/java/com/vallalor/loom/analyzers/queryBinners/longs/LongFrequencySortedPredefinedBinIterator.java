package com.vallalor.loom.analyzers.queryBinners.longs;

import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinStat;
import com.vallalor.loom.analyzers.baseBinners.BinnerHelpers;
import com.vallalor.loom.analyzers.providerHelpers.DomainCountProviderContainer;
import com.vallalor.loom.analyzers.providerHelpers.LongDomainCountProviderBase;
import com.vallalor.loom.analyzers.providerHelpers.SemanticRoleLabelDomainCountProviderWithFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LongFrequencySortedPredefinedBinIterator<T extends LongDomainCountProviderBase> extends LongPredefinedBinIterator<T>
{
    /**
     * Maps each domain value to its position; bin membership compares these positions.
     */
    Map<Long, Integer> domainValueIndex = new HashMap<>();
    /**
     * -1 when childStartVal matches no domain value, so every child index is kept.
     */
    int childStartIndex = -1;
    private long[] domainValues;
    private long[] domainCounts;
    /**
     * The number of entries actually loaded; it can be below the array length if the provider ends
     * early. eatBin stops here, so unfilled slots are never read.
     */
    private int providedDomainValues;
    private Map<Long, Boolean> semanticRoleLabels = new HashMap<>();
    int currDomainIndex = 0;

    /**
     * @param binIntervals        - non-null, non-empty list of bin intervals
     * @param startInclusive      - true if the first boundary of the first bin is included in that bin
     * @param endInclusive        - true if the last bin boundary is included in the last bin
     * @param orderedDomainCounts - a DomainCountProviderContainer wrapping a LongDomainCountProviderBase
     *                            which iterates over a sorted, finite set of <domains,count>
     * @param ascending           - if true, domain values and thus binIntervals are sorted ascending meaning bin boundaries are considered ascending.
     *                            if ascending is false, when comparing values, binIntervals and domain values should be compared in the opposite ascending order
     * @param childrenToReturn    in each bin, return all children up to maxChildren
     * @param childStartVal       start child observations at this value. determined by bin when in group/sublevel
     * @param returnAllChildrenInBin when mark pane is in selectable bin mode and category count is greater than threshold, the bin does not return any children.
     */
    public LongFrequencySortedPredefinedBinIterator(List binIntervals,
                                                    boolean startInclusive,
                                                    boolean endInclusive,
                                                    DomainCountProviderContainer<T> orderedDomainCounts,
                                                    boolean ascending,
                                                    @Nullable Long childrenToReturn,
                                                    @Nullable Long childStartVal,
                                                    @Nullable Boolean returnAllChildrenInBin)
    {
        super(binIntervals, startInclusive, endInclusive, orderedDomainCounts, ascending, childrenToReturn, childStartVal, returnAllChildrenInBin);
        setUpFrequencyCounts();
    }

    private void setUpFrequencyCounts() {
        final int countDomainVals = orderedDomainCounts.domainsLeft();
        domainValues = new long[countDomainVals];
        domainCounts = new long[countDomainVals];

        int domainIndex;
        // load domain values and counts
        for (domainIndex = 0; !orderedDomainCounts.pastEnd() && domainIndex < countDomainVals; ++domainIndex)
        {
            // No null check: every entry is read as a long.
            long domainValue = orderedDomainCounts.getDomainCountProvider().peekDomain();
            long domainFrequency = orderedDomainCounts.peekCount();

            domainValues[domainIndex] = domainValue;
            domainCounts[domainIndex] = domainFrequency;
            // use hashMap to store mapping between domain values and index.
            domainValueIndex.put(domainValue, domainIndex);
            if (domainValue == childStartVal)
                childStartIndex = domainIndex;
            orderedDomainCounts.next();
        }

        providedDomainValues = domainIndex;
        // This must follow loading, because it looks up boundary positions in domainValueIndex.
        labelSemanticRoles();
    }

    /**
     * Skips labelling, leaving labels empty, if either boundary is not a domain value. Exceptions
     * from doLabelling are not caught here and propagate from the constructor.
     */
    private void labelSemanticRoles() {
        if(orderedDomainCounts instanceof SemanticRoleLabelDomainCountProviderWithFilter) {

            long startValueOfFirstBin = BinnerHelpers.convertDoubleToLong(binIntervals.get(0).doubleValue());
            long startValueOfLastBin = getBinIntervalBoundary(binIntervals.size()-1);
            // both the bin boundaries must be present in the domain values set.
            if(!domainValueIndex.containsKey(startValueOfFirstBin) || !domainValueIndex.containsKey(startValueOfLastBin)) return;

            int startIndex = domainValueIndex.get(startValueOfFirstBin);
            int lastBinStartIndex = domainValueIndex.get(startValueOfLastBin);

            List<Long> domainsForLabelling = new ArrayList<>();

            for(int i  = startIndex; i <= lastBinStartIndex; i++) {
                domainsForLabelling.add(domainValues[i]);
            }
            ((SemanticRoleLabelDomainCountProviderWithFilter) orderedDomainCounts).doLabelling(domainsForLabelling.toArray());
            // Labels are read back from the provider after doLabelling, not from a return value.
            semanticRoleLabels = ((SemanticRoleLabelDomainCountProviderWithFilter) orderedDomainCounts).getSemanticRoleLabels();
        }
    }

    @Override
    public boolean hasNext()
    {
        // Each eatBin call advances currIndex by one. With 4 boundaries, hasNext is true for
        // currIndex 0, 1 and 2.
        return currIndex < binIntervals.size() - 1;
    }

    @Override
    protected boolean keepChildValue(@Nonnull long val)
    {
        // val must be a domain value; otherwise unboxing the null from get throws
        // NullPointerException.
        int valIndex = domainValueIndex.get(val);
        return (valIndex >= childStartIndex);
    }

    @Override
    protected boolean isBeforeFirst(long val, long binVal)
    {
        // val is looked up before the containsKey check, so it must be a domain value.
        int valIndex = domainValueIndex.get(val);

        // A boundary missing from the domain counts nothing as before the first bin.
        if(!domainValueIndex.containsKey(binVal)) return false;
        int binValIndex = domainValueIndex.get(binVal);
        return startInclusive ? binValIndex > valIndex : binValIndex >= valIndex;
    }

    @Override
    protected boolean isInLastBin(long val, long binVal)
    {
        int valIndex = domainValueIndex.get(val);
        // No presence check here, so the boundary must be a domain value.
        int binValIndex = domainValueIndex.get(binVal);
        return endInclusive ? binValIndex >= valIndex : binValIndex > valIndex;
    }

    @Override
    protected boolean isInCurrentBin(long val, long binVal)
    {
        long valIndex = domainValueIndex.get(val);
        long binValIndex = domainValueIndex.get(binVal);
        return valIndex < binValIndex;
    }

    @Override
    protected Bin eatBin(BinTester isInBin, boolean ignoreChildren, long endOfBin)
    {
        List<Bin> children = (!ignoreChildren && createChildList()) ? new ArrayList<>() : null;

        boolean hasBinStats = false;
        long binMinCount = Long.MAX_VALUE;
        long binMaxCount = 0;

        long totalCount = 0;
        long totalDistinctValues = 0;
        Boolean semanticRoleLabel = null;
        // Bounded by providedDomainValues, not the array length.
        while (currDomainIndex < providedDomainValues && isInBin.test(domainValues[currDomainIndex], endOfBin))
        {
            hasBinStats = true;
            long thisCount = domainCounts[currDomainIndex];

            binMinCount = (thisCount < binMinCount) ? thisCount : binMinCount;
            binMaxCount = (thisCount > binMaxCount) ? thisCount : binMaxCount;

            totalCount += thisCount;
            totalDistinctValues += 1;
            semanticRoleLabel = semanticRoleLabels.get(domainValues[currDomainIndex]);
            long lastValue = domainValues[currDomainIndex];
            maybeAddChild(lastValue, thisCount, semanticRoleLabel, children);
            currDomainIndex++;
        }

        ++currIndex;

        // Tests endOfBin, the boundary, not the last consumed value, so endOfBin must be a domain
        // value.
        if (children != null && (children.isEmpty() || !keepChildValue(endOfBin)))
        {
            children = null;
        }
        // The bin keeps a label only when it has no child list.
        if(children != null) {
            semanticRoleLabel = null;
        }

        return buildCurrentBin(totalCount, totalDistinctValues, children, hasBinStats ? new BinStat(binMinCount, binMaxCount) : null, semanticRoleLabel);
    }
}

package com.vallalor.loom.analyzers.queryBinners;

import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinStat;
import com.vallalor.loom.analyzers.api.DataRoleNotReadyException;
import com.vallalor.loom.analyzers.api.DataRoleSessionExpiredException;
import com.vallalor.loom.analyzers.providerHelpers.DomainCountProviderContainer;
import com.vallalor.loom.analyzers.providerHelpers.ObjectDomainCountProvider;
import com.vallalor.loom.analyzers.providerHelpers.SemanticRoleLabelDomainCountProviderWithFilter;
import com.vallalor.loom.lang.api.model.providers.ObjectColumnProvider;
import com.vallalor.loom.semanticservice.AuthenticationRuntimeException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used to iterate over bins whose boundaries are domain values; values are placed in bins
 * by their position in the ordered domain.
 *
 * @param <T> the object type this iterator is iterating over
 * @param <P> the provider that is providing the frequency information for T.
 */
public class ObjectFrequencySortedPredefinedBinIterator<T, P extends ObjectColumnProvider<T>> extends ObjectPredefinedBinIterator<T,P>
{
    /**
     * Bins are decided by each value's position in the sorted domain, not by comparing values. A
     * null value can be a key here.
     */
    private final Map<T, Integer> domainValueIndex = new HashMap<>();

    /**
     * Stays -1 when no childStartVal is given or matched, so keepChildValue accepts every index.
     */
    int childStartIndex = -1;
    private final T[] domainValues;
    private final long[] domainCounts;
    private Map<T, Boolean> semanticRoleLabels =  new HashMap<>();
    private int currDomainIndex = 0;

    /**
     * @param binIntervals - non-null, non-empty list of bin intervals
     * @param startInclusive - True if first boundary of first bin is included in that bin.
     * @param endInclusive - True if the last bin boundary is included in the last bin.
     * @param orderedDomainCounts - a DomainCountProviderContainer which wraps an ObjectDomainCountProvider
     *                            which iterates over a sorted, finite set of <domains,count> that includes null if the column has nulls.
     * @param comparator - a comparator for the object, which defines a strict total order over the objects
     *                   If two objects are equal, according to this comparator they are considered identical
     * @param ascending - if true, domain values and thus binIntervals are sorted ascending meaning bin boundaries are considered ascending.
     *                  if ascending is false, when comparing values, binIntervals and domain values should be compared in the opposite ascending order
     * @param childrenToReturn in each bin, return all children up to maxChildren
     * @param childStartVal start child observations at this value. determined by bin when in group/sublevel
     * @param returnAllChildrenInBin when mark pane is in selectable bin mode and category count is greater than threshold, the bin does not return any children.
     */
    public ObjectFrequencySortedPredefinedBinIterator(List binIntervals,// This is List<T> or List<Double>.  Doing this so the erasure is List, not List<Object>
                                                      boolean startInclusive,
                                                      boolean endInclusive,
                                                      DomainCountProviderContainer<ObjectDomainCountProvider<T, P>> orderedDomainCounts,
                                                      Comparator<T> comparator,
                                                      boolean ascending,
                                                      @Nullable Long childrenToReturn,
                                                      @Nullable T childStartVal,
                                                      @Nullable Boolean returnAllChildrenInBin)
    {
        // Initializes this.binIntervals
        super(binIntervals, startInclusive, endInclusive, orderedDomainCounts, comparator, ascending, childrenToReturn, childStartVal, returnAllChildrenInBin);

        // build data structures to hold domain values and counts
        final int countDomainVals = orderedDomainCounts.domainsLeft();
        // The runtime type is Object[], so this array must not be handed out where a concrete T[]
        // is expected.
        domainValues = (T[]) new Object[countDomainVals];
        domainCounts = new long[countDomainVals];

        // load domain values and counts
        for (int domainIndex = 0; domainIndex < countDomainVals && !orderedDomainCounts.pastEnd(); ++domainIndex)
        {
            // Null entries are stored as null; the domain is only read for non-null entries.
            T domainValue = null;
            // For a null entry only the count is read, and the stored value stays null.
            if (!orderedDomainCounts.peekIsNull())
            {
                domainValue = orderedDomainCounts.getDomainCountProvider().peekDomain();
            }

            long domainFrequency = orderedDomainCounts.peekCount();

            // load domain values, counts, and location
            domainValues[domainIndex] = domainValue;
            domainCounts[domainIndex] = domainFrequency;

            // Under a strict total order at most one entry compares equal to childStartVal.
            if (childStartVal != null && comparator.compare(domainValue, childStartVal) == 0)
                childStartIndex = domainIndex;

            // use hashMap to store mapping between domain values and index.
            domainValueIndex.put(domainValue, domainIndex);
            // Advance only after both peeks, because they read the current entry.
            orderedDomainCounts.next();
        }

        // This must run after the arrays are filled, because it slices domainValues by boundary
        // positions.
        labelSemanticRoles();

    }

    /**
     * Labels only the domain values from the first boundary through the start of the last bin,
     * inclusive. Failures are stored in errors, keyed by message, instead of being thrown, so
     * semanticRoleLabels stays empty and construction completes.
     */
    private void labelSemanticRoles() {
        if(orderedDomainCounts instanceof SemanticRoleLabelDomainCountProviderWithFilter) {
            // start from the first bin boundary
            T startEntry = binIntervals.get(0);
            // Boundaries must be domain values. For a non-null value missing from the map,
            // findIndex unboxes null and throws NullPointerException.
            int startIndex = findIndex(startEntry);
            // end at the start boundary of the last bin
            T lastBinStartEntry = binIntervals.get(binIntervals.size()-1);
            int lastBinStartIndex = findIndex(lastBinStartEntry);
            // get all domain values that are between the start index and end index inclusive.
            T[] domainsForLabelling = Arrays.copyOfRange(domainValues,startIndex, lastBinStartIndex + 1);
            try {
                semanticRoleLabels = ((SemanticRoleLabelDomainCountProviderWithFilter) orderedDomainCounts).doLabelling(domainsForLabelling);
            } catch (AuthenticationRuntimeException ex) {
                // This catch must precede catch(Exception), or Java rejects it as already caught.
                // Auth failures map to UNAUTHENTICATED rather than FAILED_PRECONDITION.
                errors.put(ex.getMessage(), new DataRoleSessionExpiredException(new ServerStatusInfo(new TableauErrorCode(-1663930576), TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED), ex.getCause()));
            } catch(Exception ex) {
                errors.put(ex.getMessage(), new DataRoleNotReadyException(new ServerStatusInfo(new TableauErrorCode(-2075223637), TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION),ex));
            }
        }
    }

    @Override
    public boolean hasNext()
    {
        // Each eatBin call advances currIndex by one. With 4 boundaries, hasNext is true for
        // currIndex 0, 1 and 2.
        return currIndex < binIntervals.size() - 1;
    }

    /**
     * Non-null values must be in the domain. A null that is absent gets an index past every stored
     * one, so it falls before no boundary and in no bin.
     */
    int findIndex(T val)
    {
        if (val == null)
        {
            // If the domain values include a null return its index. Else return index after the last domainIndex.
            if (domainValueIndex.containsKey(val))
            {
                return domainValueIndex.get(val);
            }

            return domainValues.length + 1;
        }
        else
        {
            return domainValueIndex.get(val);
        }
    }

    /**
     * If startInclusive, the boundary belongs to the first bin. Otherwise the boundary is eaten
     * here too. Example: boundary at index 2 gives 0–1 inclusive, or 0–2 exclusive.
     */
    protected boolean isBeforeFirst(T val)
    {
        T startEntry = binIntervals.get(0);
        int startIndex = findIndex(startEntry);
        int valIndex = findIndex(val);
        return startInclusive ? startIndex > valIndex : startIndex >= valIndex;
    }

    /**
     * Bounded only above; earlier bins have already consumed lower positions. Example: last
     * boundary at index 7 takes up to 7 if endInclusive, else up to 6.
     */
    protected boolean isInLastBin(T val)
    {
        T lastBinStartEntry = binIntervals.get(binIntervals.size() - 1);
        int lastBinStartIndex = findIndex(lastBinStartEntry);
        int valIndex = findIndex(val);

        return endInclusive ? lastBinStartIndex >= valIndex : lastBinStartIndex > valIndex;
    }

    /**
     * The next boundary value starts the next bin. No lower bound is checked because entries are
     * consumed in order.
     */
    protected boolean isInCurrentBin(T val)
    {
        T nextBinStartEntry = binIntervals.get(currIndex + 1);
        int nextBinStartIndex = findIndex(nextBinStartEntry);
        int valIndex = findIndex(val);

        return valIndex < nextBinStartIndex;
    }

    /**
     * childStartVal is the value of the first child shown in the bin
     */
    @Override
    protected boolean keepChildValue(@Nonnull T val)
    {
        int valIndex = findIndex(val);
        return valIndex >= childStartIndex;
    }

    /**
     * Eats the values at start of the column that are not in any bin
     */
    @Override
    protected void eatBeforeFirstBin()
    {
        // Before-first values get no child list. This call also advances currIndex.
        eatBin(this::isBeforeFirst, true);
    }

    @Override
    protected Bin eatFirstBin()
    {
        Bin bin = eatBin(this::isInCurrentBin, false);
        // Only the first bin carries the startInclusive flag.
        bin.setStartInclusive(startInclusive);
        return bin;
    }

    @Override
    protected Bin eatNormalBin()
    {
        return eatBin(this::isInCurrentBin, false);
    }

    @Override
    protected Bin eatLastBin()
    {
        Bin bin = eatBin(this::isInLastBin, false);
        // Only the last bin carries the endInclusive flag.
        bin.setEndInclusive(endInclusive);
        return bin;
    }

    /**
     * Consumes consecutive domain entries while isInBin holds, so across calls each entry lands in
     * exactly one bin. An empty bin gets zero totals and a null stat.
     */
    protected Bin eatBin(Predicate<T> isInBin, boolean ignoreChildren)
    {

        List<Bin> children = (!ignoreChildren && createChildList()) ? new ArrayList<>() : null;

        // These sentinels never reach a BinStat, because stat is built only after at least one
        // entry is seen.
        long minCount = Long.MAX_VALUE;
        long maxCount = 0;
        boolean hasBinStat = false;

        long totalCount = 0;
        long totalDistinctValues = 0;
        T lastValue = null;
        Boolean semanticRoleLabel = null;

        while (currDomainIndex < domainValues.length && isInBin.test(domainValues[currDomainIndex]))
        {
            hasBinStat = true;

            long binCount = domainCounts[currDomainIndex];

            minCount = Math.min(minCount, binCount);
            maxCount = Math.max(maxCount, binCount);

            totalCount += binCount;
            totalDistinctValues += 1;

            lastValue = domainValues[currDomainIndex];
            // Overwritten per entry, so the label of the last consumed value remains.
            semanticRoleLabel = semanticRoleLabels.get(domainValues[currDomainIndex]);
            maybeAddChild(lastValue, domainCounts[currDomainIndex], semanticRoleLabel, children);
            currDomainIndex++;
        }

        currIndex++;

        // Drops the children when the bin is empty, ends in null, or ends before childStartIndex.
        if (children != null && (lastValue == null || !keepChildValue(lastValue)))
        {
            // No reason to keep children if user can't get to them.
            children = null;
        }

        // The bin keeps a label only when a child list exists and is empty.
        if(children == null || children.size() > 0){
            semanticRoleLabel = null;
        }
        BinStat stat = hasBinStat ? new BinStat(minCount, maxCount) : null;

        return buildCurrentBin(totalCount, totalDistinctValues, children, stat, semanticRoleLabel);
    }
}

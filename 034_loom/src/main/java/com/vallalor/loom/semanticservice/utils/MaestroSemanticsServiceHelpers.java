package com.vallalor.loom.semanticservice.utils;

import com.vallalor.loom.analyzers.api.Bin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MaestroSemanticsServiceHelpers {

    /**
     * Creates a map of domain to count from a list of bins.
     * Only bins with a single value are counted; other bins are searched recursively through their sub-bins.
     * @param bins the bins to read, may be null
     * @param predicate filter for single-value bins, may be null to accept all
     * @return map of domain to count of bins.
     * This map contains only the bins for which the predicate holds
     */
    public static Map<Object, Long> createDomainCountMapFromBins(List<Bin> bins, Predicate<Bin> predicate) {
        Map<Object, Long> adpValueCounts = new HashMap<>();

        if (bins == null) {
            return adpValueCounts;
        }

        for (Bin bin : bins) {
            if (bin.getNumValuesInBin() == 1) {
                if (predicate != null && !predicate.test(bin)) {
                    continue;
                }
                // A repeated start value replaces the earlier count rather than adding to it.
                adpValueCounts.put(bin.getStartValue(), bin.getCount());
            } else {
                // A multi-value bin's own count is never recorded, only its single-value
                // descendants; a null sub-bin list adds nothing.
                Map<Object, Long> subMap = createDomainCountMapFromBins(bin.getSubBins(), predicate);
                // Keys found in sub-bins overwrite any same key already collected.
                adpValueCounts.putAll(subMap);
            }
        }

        return adpValueCounts;
    }
}

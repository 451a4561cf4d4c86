package com.vallalor.discovery;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the SRV selection rules: keep only the lowest priority value, then pick within it by
 * weight.
 */
final class DnsLookup {
    private static final Logger LOGGER = Logger.getLogger(DnsLookup.class.getName());

    private static final Random RANDOM = new Random();

    private DnsLookup() {}

    /**
     * Query DNS for SRV records at the specified query string.
     * If the query has multiple responses, one is chosen at random, weighted according to the SRV ordering rules.
     * @param srvQueryString The DNS query string.
     * @return an {@link SrvEntry}, or null if there are no valid responses.
     */
    static SrvEntry srvQuery(final String srvQueryString) {
        return selectSrvEntry(srvQueryAll(srvQueryString));
    }

    /**
     * Return the most preferred priority bucket from the DNS SRV results of a query
     * @param srvQueryString The DNS query string.
     * @return The DNS service entries of the most preferred priority, or null if there are no results
     */
    static List<SrvEntry> srvQueryAll(final String srvQueryString) {
        return bestBucket(JndiLookup.srvQuery(srvQueryString));
    }

    /**
     * Return the most preferred priority bucket from a list of DNS results
     * @param serviceEntries The DNS service entries
     * @return The DNS service entries of the most preferred priority, or null if there are none
     */
    private static List<SrvEntry> bestBucket(final Collection<SrvEntry> serviceEntries) {
        if (null == serviceEntries || serviceEntries.isEmpty()) {
            return null;
        }

        // Discard lower priority buckets (prefer buckets with lower priority value)
        // Return the best bucket. Basically it discards other buckets.
        final Map<Integer, List<SrvEntry>> priorityBuckets = serviceEntries.stream().collect(
            Collectors.groupingBy(SrvEntry::getPriority));

        // The key set cannot be empty here because of the check above, so getAsInt cannot fail.
        // Entries keep their response order inside the bucket. Example: priorities 10, 10, 20
        // return the two priority-10 entries.
        return priorityBuckets.get(
            priorityBuckets.keySet().stream().mapToInt(v -> v).min().getAsInt());
    }

    /**
     * Return an {@link SrvEntry} from the specified bucket.
     * Select one according to the SRV rules, using weighting and preference for selecting higher weight among entries with the same priority
     * @param srvBucket (maybe null) A prioritized list of SRV entries to select from
     * @return The selected {@link SrvEntry}, or null if the bucket was empty
     */
    private static @Nullable
    SrvEntry selectSrvEntry(final Collection<SrvEntry> srvBucket) {
        if (null == srvBucket || srvBucket.isEmpty()) {
            return null;
        }

        return selectWeightedRandomSrvEntry(srvBucket);
    }

    /**
     * Pick a random SRV entry, weighted by the entries' weight attributes.
     * A higher weight is more likely to be selected.
     * @return The selected {@link SrvEntry}
     */
    private static @NotNull
    SrvEntry selectWeightedRandomSrvEntry(final Iterable<SrvEntry> srvEntries) {
        // Keys are running totals of the weights before each entry, so each entry owns the range
        // [key, key + weight). Example: weights 10, 30, 60 give keys 0, 10, 40 and a total of 100.
        // A draw of 25 floors to key 10, which is the second entry. SrvEntry clamps weights to at
        // least 1, so no two entries share a key.
        final NavigableMap<Integer, SrvEntry> weightedMap = new TreeMap<>();

        int maxWeight = 0;

        for (SrvEntry srvEntry : srvEntries) {
            weightedMap.put(maxWeight, srvEntry);
            maxWeight += srvEntry.getWeight();
        }

        // nextInt needs a positive bound, so a non-positive total has to return before the draw.
        if (maxWeight <= 0) {
            LOGGER.finest(
                "DNS SRV weight ignored, calls will not be distributed by weight. DNS server may be misconfigured or not RFC-compliant.");
            // Just pick the first arbitrarily,
            // otherwise it won't be selectable because they all have weight 0
            return weightedMap.firstEntry().getValue();
        }

        final int randomWeight = RANDOM.nextInt(maxWeight);
        return weightedMap.floorEntry(randomWeight).getValue();
    }
}

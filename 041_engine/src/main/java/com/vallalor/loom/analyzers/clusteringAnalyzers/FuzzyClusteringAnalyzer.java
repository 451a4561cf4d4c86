/*
 * Counts each distinct non-null value of one field, as text, across all batches. When a result is
 * asked for, it groups the counted values by a normalized key and reports every group holding more
 * than one distinct value. analyze and getResult are synchronized on the instance, so a result
 * only sees whole batches, and the version counts analyze calls.
 */
package com.vallalor.loom.analyzers.clusteringAnalyzers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups the values of a string field that differ only in case, accents, punctuation, spacing or
 * word order: values with the same key (lower-cased, accents and punctuation removed, words sorted)
 * form a cluster. Clusters of two or more values are reported, each with its most frequent value
 * first.
 */
public class FuzzyClusteringAnalyzer implements Analyzer {
    private final FieldLookup fieldLookup;
    private final Map<String, Long> counts = new HashMap<>();
    private long version = 0;

    public FuzzyClusteringAnalyzer(FieldLookup fieldLookup) {
        this.fieldLookup = fieldLookup;
    }

    /**
     * Builds the key by stripping combining marks after NFD decomposition, lower-casing, turning
     * each run of non-letters and non-digits into one space, then sorting the words. For example,
     * "Café de Paris" and "paris, CAFE de" both give "cafe de paris". A value of only punctuation
     * gives the empty key, as the empty string does.
     */
    static String clusterKey(String value) {
        String plain = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        String[] words = plain.split(" ");
        Arrays.sort(words);
        return String.join(" ", words);
    }

    @Override
    public String getName() {
        return fieldLookup.getFieldName();
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) {
        AbstractColumnProvider column = fieldLookup.findColumn(batch);
        if (column != null) {
            for (int row = 0; row < column.getSize(); row++) {
                Object value = ColumnProviderHelpers.getValueFromRowIndex(column, row);
                if (value != null) {
                    counts.merge(value.toString(), 1L, Long::sum);
                }
            }
        }
        // Incremented even when the batch lacks the column, so the version tracks batches seen,
        // not rows read.
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        Map<String, List<String>> byKey = new TreeMap<>();
        for (String value : counts.keySet()) {
            byKey.computeIfAbsent(clusterKey(value), k -> new ArrayList<>()).add(value);
        }
        Map<String, List<String>> clusters = new LinkedHashMap<>();
        for (List<String> values : byKey.values()) {
            if (values.size() > 1) {
                // Puts the most frequent value first, with ties in string order. For example,
                // counts {"New York":5, "new york":2, "York New":2} give [New York, York New, new
                // york], filed under "New York".
                values.sort((a, b) -> counts.get(a).equals(counts.get(b)) ? a.compareTo(b) : Long.compare(counts.get(b), counts.get(a)));
                clusters.put(values.get(0), values);
            }
        }
        return new ClusteringResult(version, clusters);
    }

    /** The clusters, each under its most frequent value. */
    public static class ClusteringResult extends AnalysisResult {
        @JsonProperty("clusters")
        public final Map<String, List<String>> clusters;

        public ClusteringResult(@JsonProperty("version") long version, @JsonProperty("clusters") Map<String, List<String>> clusters) {
            super(version);
            this.clusters = clusters;
        }
    }
}

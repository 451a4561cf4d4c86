package com.elverel.fuzzy;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Matches each source text to the most similar target text (by edit distance, ignoring case),
 * when it is similar enough: at most a quarter of the longer text's characters differ.
 */
public class FuzzyMatchImpl {
    static final double MIN_SIMILARITY = 0.75;

    /** The best target for each source that has one similar enough (ties go to the first target). */
    public Map<String, String> match(List<String> sources, List<String> targets) {
        Map<String, String> matches = new HashMap<>();
        for (String source : sources) {
            String best = null;
            double bestSimilarity = MIN_SIMILARITY;
            for (String target : targets) {
                double similarity = similarity(source, target);
                if (similarity >= bestSimilarity && (best == null || similarity > bestSimilarity)) {
                    best = target;
                    bestSimilarity = similarity;
                }
            }
            if (best != null && !best.equals(source)) {
                matches.put(source, best);
            }
        }
        return matches;
    }

    static double similarity(String a, String b) {
        String x = a.toLowerCase(Locale.ROOT);
        String y = b.toLowerCase(Locale.ROOT);
        int longer = Math.max(x.length(), y.length());
        return longer == 0 ? 1.0 : 1.0 - (double) distance(x, y) / longer;
    }

    private static int distance(String x, String y) {
        int[] previous = new int[y.length() + 1];
        int[] current = new int[y.length() + 1];
        for (int j = 0; j <= y.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= x.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= y.length(); j++) {
                int substitute = previous[j - 1] + (x.charAt(i - 1) == y.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(substitute, Math.min(previous[j] + 1, current[j - 1] + 1));
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[y.length()];
    }
}

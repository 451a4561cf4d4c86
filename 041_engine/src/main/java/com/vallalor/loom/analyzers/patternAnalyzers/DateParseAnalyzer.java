/*
 * Tests each non-null value of one field against a fixed list of date patterns and keeps, per
 * pattern, how many values it parses. analyze updates these counts and a non-null total across
 * batches under a lock; getResult picks the pattern with the highest count and reports the
 * remaining non-null values as failed. A value may parse under several patterns, so the
 * per-pattern counts can sum above the non-null total.
 */
package com.vallalor.loom.analyzers.patternAnalyzers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the date format that parses most non-null values of a string field (ties go to the earlier
 * format), and how many values it parses and fails.
 */
public class DateParseAnalyzer implements Analyzer {
    static final List<String> FORMATS = List.of("yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "dd.MM.yyyy", "yyyy/MM/dd",
            "MM-dd-yyyy", "dd-MM-yyyy", "yyyyMMdd", "MMM d, yyyy", "d MMM yyyy", "MMMM d, yyyy", "d MMMM yyyy");

    private final FieldLookup fieldLookup;
    private final Map<String, Long> parsed = new LinkedHashMap<>();
    private long nonNullValues = 0;
    private long version = 0;

    public DateParseAnalyzer(FieldLookup fieldLookup) {
        this.fieldLookup = fieldLookup;
        // Every pattern starts at zero, and the linked map keeps list order, which getResult's tie
        // rule depends on.
        FORMATS.forEach(format -> parsed.put(format, 0L));
    }

    private static boolean parses(String format, String text) {
        try {
            // Swapping yyyy for uuuu lets the STRICT resolver build a full date from year, month
            // and day, so impossible dates such as 2021-02-30 fail; the English locale fixes month
            // names such as Jan and January.
            DateTimeFormatter.ofPattern(format.replace("yyyy", "uuuu"), Locale.ENGLISH)
                    .withResolverStyle(ResolverStyle.STRICT).parse(text);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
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
                    nonNullValues++;
                    // Values are trimmed before parsing, so surrounding spaces do not cause a
                    // failure.
                    String text = value.toString().trim();
                    for (String format : FORMATS) {
                        if (parses(format, text)) {
                            parsed.merge(format, 1L, Long::sum);
                        }
                    }
                }
            }
        }
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        String best = null;
        for (Map.Entry<String, Long> entry : parsed.entrySet()) {
            // The strict greater-than keeps the earlier pattern on a tie, and zero counts never
            // win, so best stays null when nothing parses. Example: counts of 5 for MM/dd/yyyy and
            // 5 for dd/MM/yyyy pick MM/dd/yyyy.
            if (entry.getValue() > 0 && (best == null || entry.getValue() > parsed.get(best))) {
                best = entry.getKey();
            }
        }
        long ok = best != null ? parsed.get(best) : 0;
        // The failed count is every non-null value the chosen pattern did not parse, even if
        // another pattern parsed it; with no best pattern, all non-null values count as failed.
        return new DateParseResult(version, best, ok, nonNullValues - ok);
    }

    /** The best format (null when none parses a value) with its parsed and failed counts. */
    public static class DateParseResult extends AnalysisResult {
        @JsonProperty("dateFormat")
        public final String dateFormat;
        @JsonProperty("parsedCount")
        public final long parsedCount;
        @JsonProperty("failedCount")
        public final long failedCount;

        public DateParseResult(@JsonProperty("version") long version, @JsonProperty("dateFormat") String dateFormat,
                               @JsonProperty("parsedCount") long parsedCount, @JsonProperty("failedCount") long failedCount) {
            super(version);
            this.dateFormat = dateFormat;
            this.parsedCount = parsedCount;
            this.failedCount = failedCount;
        }
    }
}

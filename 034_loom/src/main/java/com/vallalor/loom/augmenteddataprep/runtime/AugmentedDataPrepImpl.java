/*
 * Runs one analysis, chosen by the descriptor's class, over a single field or a table. The
 * analysis runs either through the supplied submit function or inline on the calling thread. Run
 * builds the task and stores its future, and waitForAllTasksComplete blocks on that future up to
 * the timeout. getResults turns the future's state into an ADPResult and adds a task failure to
 * the shared error info once. Run must come first: before it, getResults returns null and waiting
 * does nothing.
 */
package com.vallalor.loom.augmenteddataprep.runtime;

import com.vallalor.loom.augmenteddataprep.api.AugmentedDataPrep;
import com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors.AnalysisTaskDescriptor;
import com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors.SemanticRoleLabellingTaskDescriptor;
import com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors.SuggestionAnalysisTaskDescriptor;
import com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors.TableSuggestionAnalysisTaskDescriptor;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPAnalysisData;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPDataType;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.Field;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.Table;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.Value;
import com.vallalor.loom.augmenteddataprep.api.outputs.ADPErrorInfo;
import com.vallalor.loom.augmenteddataprep.api.outputs.ADPResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.AnalysisTaskResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.SemanticRoleLabellingResult;
import com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults.SuggestionAnalysisResult;
import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;
import com.vallalor.loom.augmenteddataprep.api.suggestions.NullColumnSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.PivotRecommendationSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.PrimaryKeySuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.SemanticRoleSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.Suggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.TrimSpacesSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.UniqueColumnSuggestion;
import com.vallalor.loom.augmenteddataprep.api.suggestions.WhitespaceRiverSuggestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

/**
 * Runs one augmented-data-prep analysis over the data, in the background when a submit function is
 * given (else at Run):
 * - column suggestions: a column that is (nearly) all nulls, values with spaces to trim, a column of
 *   unique values, values fitting the column's semantic role, fixed-width text to split;
 * - table suggestions: a column that is a primary key, columns to pivot (names differing only in a
 *   trailing number);
 * - labelling: each value valid or not for a semantic role.
 * A run that fails or outlasts the timeout reports the failure in its error info.
 */
public class AugmentedDataPrepImpl implements AugmentedDataPrep {
    /**
     * A column whose nulls reach this share of its rows gets only a null-column suggestion. For
     * example, 96 nulls in 100 rows gives 0.96.
     */
    static final double NULL_COLUMN_SHARE = 0.95;
    /**
     * The most distinct values any sample array holds.
     */
    static final int SAMPLES = 5;

    /**
     * Turns the analysis task into a future that this class waits on and reads. When it is null,
     * Run executes the task on the calling thread.
     */
    private final Function<Callable<ADPResult>, Future<ADPResult>> submitter;
    private final AnalysisTaskDescriptor descriptor;
    private final ADPAnalysisData data;
    private final long timeoutMs;
    private final ADPErrorInfo errorInfo = new ADPErrorInfo();
    private Future<ADPResult> future;
    /**
     * Stops a failed task's exception from being added again on each getResults call. Run resets
     * it.
     */
    private boolean failureReported;

    public AugmentedDataPrepImpl(Function<Callable<ADPResult>, Future<ADPResult>> submitter,
                                 AnalysisTaskDescriptor descriptor, ADPAnalysisData data, Long timeoutMs) {
        this.submitter = submitter;
        this.descriptor = descriptor;
        this.data = data;
        // A null timeout means waiting without limit.
        this.timeoutMs = timeoutMs != null ? timeoutMs : Long.MAX_VALUE;
    }

    @Override
    public synchronized void Run() {
        // The error info is passed by reference, so the result sees exceptions recorded later,
        // such as a timeout.
        Callable<ADPResult> task = () -> new ADPResult(true, analyze(), errorInfo);
        failureReported = false;
        if (submitter != null) {
            future = submitter.apply(task);
        } else {
            // FutureTask catches whatever the analysis throws, so an inline failure surfaces
            // through getResults just as a submitted one does.
            FutureTask<ADPResult> inline = new FutureTask<>(task);
            inline.run();
            future = inline;
        }
    }

    @Override
    public void waitForAllTasksComplete() {
        Future<ADPResult> running;
        synchronized (this) {
            // Only the read of the future is locked. The wait below runs outside the lock, so
            // getResults and cancel stay callable meanwhile.
            running = future;
        }
        if (running == null) {
            return;
        }
        try {
            // A timeout does not cancel the task. It only records the TimeoutException, and the
            // task may still finish later.
            running.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            errorInfo.addException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching InterruptedException clears.
            Thread.currentThread().interrupt();
            errorInfo.addException(e);
        } catch (ExecutionException e) {
            // Reported by getResults.
        } catch (RuntimeException e) {
            // Also catches the CancellationException of a cancelled future.
            errorInfo.addException(e);
        }
    }

    @Override
    public synchronized ADPResult getResults() {
        if (future == null) {
            return null;
        }
        if (!future.isDone()) {
            return new ADPResult(false, null, errorInfo);
        }
        try {
            return future.get();
        } catch (ExecutionException e) {
            if (!failureReported) {
                // Unwraps the analysis exception, for example the IllegalArgumentException for an
                // unknown descriptor. A cause that is an Error keeps its wrapper.
                errorInfo.addException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            }
        } catch (Exception e) {
            if (!failureReported) {
                errorInfo.addException(e);
            }
        }
        // Reached only after a failure. Repeated calls return a complete but empty result without
        // adding the exception again.
        failureReported = true;
        return new ADPResult(true, null, errorInfo);
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // A missing or finished future counts as a successful cancel.
        return future == null || future.isDone() || future.cancel(mayInterruptIfRunning);
    }

    private List<Field> fields() {
        // Data that is not a Table must be a Field. A single field is wrapped in a one-element
        // list so every analysis loops the same way.
        return data instanceof Table ? ((Table) data).getFields() : List.of((Field) data);
    }

    private AnalysisTaskResult analyze() {
        if (descriptor instanceof SemanticRoleLabellingTaskDescriptor) {
            return label(((SemanticRoleLabellingTaskDescriptor) descriptor).getSemanticRole());
        }
        List<Suggestion> suggestions = new ArrayList<>();
        if (descriptor instanceof TableSuggestionAnalysisTaskDescriptor) {
            tableSuggestions(suggestions);
        } else if (descriptor instanceof SuggestionAnalysisTaskDescriptor) {
            Set<String> leftOut = ((SuggestionAnalysisTaskDescriptor) descriptor).getFlags();
            for (Field field : fields()) {
                columnSuggestions(field, suggestions);
            }
            // Filtering runs after all checks and matches the exact simple class name. A column
            // that got a null-column suggestion skipped its other checks even if that kind is
            // filtered out.
            suggestions.removeIf(s -> leftOut.contains(s.getClass().getSimpleName()));
        } else {
            // Thrown inside the task, so the caller sees it through getResults.
            throw new IllegalArgumentException("Unknown analysis task " + descriptor);
        }
        return new SuggestionAnalysisResult(suggestions);
    }

    private SemanticRoleLabellingResult label(SemanticRole role) {
        if (role == null || !role.canLabel()) {
            throw new IllegalArgumentException("The semantic role " + (role != null ? role.getName() : null) + " cannot label values");
        }
        Map<Object, Boolean> labels = new HashMap<>();
        for (Field field : fields()) {
            for (Value value : field.getValueCounts().keySet()) {
                // Keys are raw values, so equal values from different fields merge into one entry
                // with the same label. The null value is always labelled valid.
                labels.put(value.getValue(), value.getValue() == null || role.isValid(value.getValue()));
            }
        }
        return new SemanticRoleLabellingResult(labels);
    }

    private static Object[] sample(List<Object> values) {
        // Takes the first values in list order, which follows the value-count map's iteration
        // order.
        return values.subList(0, Math.min(SAMPLES, values.size())).toArray();
    }

    private void columnSuggestions(Field field, List<Suggestion> suggestions) {
        long total = field.getTotalValueCount();
        long nulls = field.getNullValueCount();
        // An empty column gets no suggestion, and this also avoids dividing by zero below.
        if (total == 0) {
            return;
        }
        List<Object> nonNull = new ArrayList<>();
        // Counted from the map, while total and nulls may come from given column-wide counts, so
        // the two can differ for a sampled field.
        long nonNullRows = 0;
        for (Map.Entry<Value, Long> entry : field.getValueCounts().entrySet()) {
            if (entry.getKey().getValue() != null) {
                nonNull.add(entry.getKey().getValue());
                nonNullRows += entry.getValue();
            }
        }
        double nullShare = (double) nulls / total;
        if (nullShare >= NULL_COLUMN_SHARE) {
            suggestions.add(new NullColumnSuggestion(field.getName(), nullShare, sample(nonNull)));
            return;
        }
        // Below the null threshold but with no non-null rows in the map, the shares below would
        // divide by zero.
        if (nonNullRows == 0) {
            return;
        }
        // For example, a, b and c each seen once, plus 1 null, give total 4. The cardinality taken
        // from the map is 4 because the null key counts too, and 4 is at least 4 - 1 = 3, so the
        // column is unique.
        if (nonNull.size() > 1 && field.getCardinality() >= total - nulls
                && field.getValueCounts().entrySet().stream().allMatch(e -> e.getKey().getValue() == null || e.getValue() == 1)) {
            suggestions.add(new UniqueColumnSuggestion(field.getName(), 1.0));
        }
        if (field.getDataType() == ADPDataType.STRING) {
            List<Object> untrimmed = new ArrayList<>();
            long untrimmedRows = 0;
            for (Map.Entry<Value, Long> entry : field.getValueCounts().entrySet()) {
                Object value = entry.getKey().getValue();
                // strip removes whitespace at both ends, so a leading tab counts as well as a
                // trailing space.
                if (value != null && !value.toString().equals(value.toString().strip())) {
                    untrimmed.add(value);
                    untrimmedRows += entry.getValue();
                }
            }
            if (!untrimmed.isEmpty()) {
                // For example, 3 untrimmed rows out of 12 non-null rows give 0.25.
                suggestions.add(new TrimSpacesSuggestion(field.getName(), (double) untrimmedRows / nonNullRows, sample(untrimmed)));
            }
            // Only distinct values reach the split search, so row counts do not move the splits.
            whitespaceRiver(field, nonNull, suggestions);
        }
        SemanticRole role = field.getSemanticRole();
        if (role != null && role.canLabel()) {
            List<Object> valid = new ArrayList<>();
            List<Object> invalid = new ArrayList<>();
            long validRows = 0;
            for (Map.Entry<Value, Long> entry : field.getValueCounts().entrySet()) {
                Object value = entry.getKey().getValue();
                if (value != null) {
                    if (role.isValid(value)) {
                        valid.add(value);
                        validRows += entry.getValue();
                    } else {
                        invalid.add(value);
                    }
                }
            }
            // For example, 85 valid rows out of 100 give 0.85, which meets the default share of
            // 0.8.
            double share = (double) validRows / nonNullRows;
            if (share >= role.getMinValidShare()) {
                suggestions.add(new SemanticRoleSuggestion(field.getName(), share, role, sample(valid), sample(invalid)));
            }
        }
    }

    /**
     * Fixed-width text: positions where every value of at least two distinct values has a space
     * (or has ended), right after a position where some value has text, cut the values into columns.
     */
    private void whitespaceRiver(Field field, List<Object> values, List<Suggestion> suggestions) {
        if (values.size() < 2) {
            return;
        }
        // Positions run from 1 to width - 1, because position 0 has no text before it.
        int width = values.stream().mapToInt(v -> v.toString().length()).max().orElse(0);
        List<Integer> splits = new ArrayList<>();
        for (int i = 1; i < width; i++) {
            final int at = i;
            // A value too short to reach this position counts as having a space there.
            boolean river = values.stream().map(Object::toString).allMatch(s -> at >= s.length() || s.charAt(at) == ' ');
            // Needing a non-space character just before means only the first position of a shared
            // run of spaces splits. Trailing padding gives no split because no text follows it.
            boolean textBefore = values.stream().map(Object::toString).anyMatch(s -> at - 1 < s.length() && s.charAt(at - 1) != ' ');
            boolean textAfter = values.stream().map(Object::toString).anyMatch(s -> s.length() > at + 1 && !s.substring(at + 1).isBlank());
            if (river && textBefore && textAfter) {
                splits.add(i);
            }
        }
        if (!splits.isEmpty()) {
            // The width closes the last column. For example, "ab cd" and "xy zw" give splits 2 and
            // then 5.
            splits.add(width);
            // The sample holds only the first distinct value, as a string Value.
            suggestions.add(new WhitespaceRiverSuggestion(field.getName(), 1.0, splits, null,
                    new Object[]{new Value(values.get(0).toString())}));
        }
    }

    private void tableSuggestions(List<Suggestion> suggestions) {
        // A lone field gets no table suggestions, so the result is empty.
        if (!(data instanceof Table)) {
            return;
        }
        Table table = (Table) data;
        long rows = table.getRowCount();
        for (Field field : table.getFields()) {
            // Only the first qualifying field in field order is suggested as the key.
            if (rows > 1 && field.getNullValueCount() == 0 && field.getCardinality() == rows) {
                suggestions.add(new PrimaryKeySuggestion(table.getName(), 1.0, List.of(field.getName()), List.of()));
                break;
            }
        }
        Map<String, List<Field>> byStem = new LinkedHashMap<>();
        for (Field field : table.getFields()) {
            String name = field.getName();
            // For example, "Sales_2021" and "Sales 2022" both give the stem "Sales".
            String stem = name.replaceAll("[\\s_-]*\\d+$", "");
            // Names without a trailing number, and names made only of a number, join no group.
            if (!stem.equals(name) && !stem.isEmpty()) {
                byStem.computeIfAbsent(stem, s -> new ArrayList<>()).add(field);
            }
        }
        byStem.forEach((stem, fields) -> {
            // A group pivots only with two or more fields, all of the same data type.
            if (fields.size() > 1 && fields.stream().map(Field::getDataType).distinct().count() == 1) {
                suggestions.add(new PivotRecommendationSuggestion(table.getName(), 1.0, stem + "*", fields));
            }
        });
    }
}

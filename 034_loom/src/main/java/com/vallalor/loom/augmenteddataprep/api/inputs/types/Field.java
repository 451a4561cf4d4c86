package com.vallalor.loom.augmenteddataprep.api.inputs.types;

import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;

import java.util.Map;

/**
 * A column as augmented data prep sees it: its name, type and collation, its values with their
 * row counts (a sample or all of them), and optionally its semantic role and overall counts.
 */
public class Field implements ADPAnalysisData {
    private final String name;
    private final ADPDataType dataType;
    private final String collation;
    private final Map<Value, Long> valueCounts;
    private final SemanticRole semanticRole;
    private Long cardinality;
    private Long totalValueCount;
    private Long nullValueCount;

    public Field(String name, ADPDataType dataType, String collation, Map<Value, Long> valueCounts, SemanticRole semanticRole) {
        this.name = name;
        this.dataType = dataType;
        this.collation = collation;
        this.valueCounts = valueCounts;
        this.semanticRole = semanticRole;
    }

    public Field withCardinality(Long cardinality) {
        this.cardinality = cardinality;
        return this;
    }

    public Field withTotalValueCount(Long totalValueCount) {
        this.totalValueCount = totalValueCount;
        return this;
    }

    public Field withNullValueCount(Long nullValueCount) {
        this.nullValueCount = nullValueCount;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    public ADPDataType getDataType() {
        return dataType;
    }

    public String getCollation() {
        return collation;
    }

    public Map<Value, Long> getValueCounts() {
        return valueCounts;
    }

    public SemanticRole getSemanticRole() {
        return semanticRole;
    }

    /** The distinct values of the whole column, or the sampled ones when not given. */
    public long getCardinality() {
        return cardinality != null ? cardinality : valueCounts.size();
    }

    /** The rows of the whole column, or of the sample when not given. */
    public long getTotalValueCount() {
        return totalValueCount != null ? totalValueCount : valueCounts.values().stream().mapToLong(Long::longValue).sum();
    }

    /** The null rows of the whole column, or of the sample when not given. */
    public long getNullValueCount() {
        return nullValueCount != null ? nullValueCount : valueCounts.getOrDefault(new Value((Long) null), 0L);
    }
}

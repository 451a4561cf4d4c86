package com.vallalor.loom.analyzers.baseBinners;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

/**
 * How a binner cuts a column: discrete binners give the most frequent values their own bins, range
 * binners cut the value range into bins of equal width. maxBins bounds the bins, maxChildren the
 * values a bin lists. With a semantic role, single values are labelled valid or not for it.
 */
public class BinnerProperties {
    public static final int DEFAULT_MAX_BINS = 100;
    public static final long DEFAULT_MAX_CHILDREN = 100;

    private final boolean discrete;
    private final String collation;
    private final int maxBins;
    private final long maxChildren;
    private SemanticRole semanticRole;

    protected BinnerProperties(boolean discrete, String collation, int maxBins, long maxChildren) {
        this.discrete = discrete;
        this.collation = collation;
        this.maxBins = maxBins;
        this.maxChildren = maxChildren;
    }

    public static BinnerProperties createDefaultDiscrete(String collation) {
        return new BinnerProperties(true, collation, DEFAULT_MAX_BINS, DEFAULT_MAX_CHILDREN);
    }

    public BinnerProperties setSemanticRole(SemanticRole semanticRole) {
        this.semanticRole = semanticRole;
        return this;
    }

    public SemanticRole getSemanticRole() {
        return semanticRole;
    }

    public boolean isDiscrete() {
        return discrete;
    }

    public String getCollation() {
        return collation;
    }

    public int getMaxBins() {
        return maxBins;
    }

    public long getMaxChildren() {
        return maxChildren;
    }
}

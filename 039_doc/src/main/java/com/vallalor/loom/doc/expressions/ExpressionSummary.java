/*
 * Carries three flags about one expression, as ExpressionCompiler builds it from the extractor.
 * Values arrive once through the constructor and there are no setters, so a summary never changes
 * after construction.
 */
package com.vallalor.loom.doc.expressions;

/**
 *  ExpressionSummary represents a summary of metadata about the expression.
 */
public class ExpressionSummary {
    private boolean hasLod = false;
    private boolean hasAnalytics = false;
    private boolean hasAnalyticsWithinIfOrCase = false;

    public boolean getHasLod() {
        return hasLod;
    }

    public boolean getHasAnalytics() {
        return hasAnalytics;
    }

    public boolean getHasAnalyticsWithinIfOrCase() {
        return hasAnalyticsWithinIfOrCase;
    }

    public ExpressionSummary(boolean hasLod, boolean hasAnalytics, boolean hasAnalyticsWithinIfOrCase) {
        this.hasLod = hasLod;
        this.hasAnalytics = hasAnalytics;
        this.hasAnalyticsWithinIfOrCase = hasAnalyticsWithinIfOrCase;
    }
}

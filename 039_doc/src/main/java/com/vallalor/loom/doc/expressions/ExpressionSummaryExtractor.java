/*
 * Collects three flags during one parse-tree walk: entering an LOD statement, a valid analytics
 * expression or a compare valid analytics expression each sets its own flag. Flags only move from
 * false to true, so a single match anywhere in the tree is enough, and each expression needs a
 * fresh instance.
 */
package com.vallalor.loom.doc.expressions;

import com.vallalor.formats.TableauExpressionBaseListener;
import com.vallalor.formats.TableauExpressionParser;

class ExpressionSummaryExtractor extends TableauExpressionBaseListener {
    private boolean hasLOD = false;
    private boolean hasAnalytics = false;
    private boolean hasAnalyticsWithinIfOrCase = false;

    public boolean hasLOD() {
        return hasLOD;
    }

    public boolean hasAnalytics() {
        return hasAnalytics;
    }

    public boolean hasAnalyticsWithinIfOrCase() {
        return hasAnalyticsWithinIfOrCase;
    }

    @Override
    public void enterLodStatement(TableauExpressionParser.LodStatementContext ctx) {
        this.hasLOD = true;
    }

    @Override
    public void enterValidAnalyticsExpression(TableauExpressionParser.ValidAnalyticsExpressionContext ctx) {
        this.hasAnalytics = true;
    }

    /**
     * Sets only hasAnalyticsWithinIfOrCase; hasAnalytics turns true only if the walker also enters
     * a ValidAnalyticsExpression.
     */
    @Override
    public void enterCompareValidAnalyticsExpression(TableauExpressionParser.CompareValidAnalyticsExpressionContext ctx) {
        this.hasAnalyticsWithinIfOrCase = true;
    }
}

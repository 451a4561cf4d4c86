/*
 * Checks the three flags ExpressionCompiler reports for a calculation: level of detail, analytics,
 * and analytics inside an IF or CASE condition.
 */
package com.vallalor.loom.doc.expressions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExpressionCompilerTest {

    /**
     * Packs the flags in a fixed order (level of detail, analytics, within IF or CASE), so each
     * case compares against one List.of.
     */
    private static List<Boolean> summary(String expression) {
        ExpressionSummary summary = ExpressionCompiler.compile(expression);
        return List.of(summary.getHasLod(), summary.getHasAnalytics(), summary.getHasAnalyticsWithinIfOrCase());
    }

    @Test
    void summaryFlagsLevelOfDetailAndAnalytics() {
        assertEquals(List.of(false, false, false), summary("if ISNULL([x]) THEN 1 ELSEIF [y] >= 2 THEN -[z] ^ 2 ELSE 3 END"));
        assertEquals(List.of(true, false, false), summary("{ FIXED [Category], [Region] : AVG([Quantity]) }"));
        assertEquals(List.of(false, true, false), summary("{ PARTITION [Category] : ORDERBY [Quantity] DESC, [Id] : RANK() }"));
        // The same analytics form with no spaces and a lowercase asc must still parse and be
        // flagged.
        assertEquals(List.of(false, true, false), summary("{ORDERBY[Start]asc:LEAD([Start])}"));
        assertEquals(List.of(false, true, true), summary("IF {ORDERBY [Sales] DESC: RANK()} <= 10 THEN 'top' ELSE 'rest' END"));
        // The operand of a CASE counts like the condition of an IF.
        assertEquals(List.of(false, true, true), summary("CASE {ORDERBY [Sales]: ROW_NUMBER()} WHEN 1 THEN 'first' END"));
        // An analytics statement in a branch, not in the condition, is no comparison.
        assertEquals(List.of(false, true, false), summary("IF [x] > 1 THEN {ORDERBY [s]: RANK()} END"));
    }
}

/*
 * Parses an expression string with the generated lexer and parser, walks the tree once with a
 * fresh ExpressionSummaryExtractor, and copies that extractor's three flags into an
 * ExpressionSummary. No state is shared between calls.
 */
package com.vallalor.loom.doc.expressions;

import com.vallalor.formats.TableauExpressionLexer;
import com.vallalor.formats.TableauExpressionParser;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class ExpressionCompiler {
    public static ExpressionSummary compile(final String expressionStr) {
        final TableauExpressionLexer lexer = new TableauExpressionLexer(CharStreams.fromString(expressionStr));
        final TableauExpressionParser parser =  new TableauExpressionParser(new CommonTokenStream(lexer));
        // No error listener or strategy is replaced, so ANTLR's defaults apply: syntax errors go
        // to the console listener and the parser recovers instead of throwing, so malformed input
        // still yields a summary.
        TableauExpressionParser.ExpressionEOFContext parsedExpression = parser.expressionEOF();

        ParseTreeWalker walker = new ParseTreeWalker();
        ExpressionSummaryExtractor expressionSummaryExtractor = new ExpressionSummaryExtractor();
        walker.walk(expressionSummaryExtractor, parsedExpression);

        return new ExpressionSummary(
            expressionSummaryExtractor.hasLOD(),
            expressionSummaryExtractor.hasAnalytics(),
            expressionSummaryExtractor.hasAnalyticsWithinIfOrCase());
    }
}
